/*
 * Supplies a fixed array of option values for a configurable choice.
 */
package kd.ebg.receipt.common.framework.receipt.atom;

/**
 * 可选配置提供者
 */
public interface OptionValuesProvider {
    String[] getOptionValues();
}
