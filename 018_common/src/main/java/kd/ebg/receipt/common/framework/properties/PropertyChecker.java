/*
 * A single test of whether one configured string value is acceptable.
 */
package kd.ebg.receipt.common.framework.properties;

/**
 *
 * 配置项的值检查器
 *
 */
@FunctionalInterface
public interface PropertyChecker {

    boolean check(String value);


}
