/*
 * Holds the list separator and the "1"/"0" text used to mark a configuration field as required or
 * not.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

/**
 * description:
 *  配置常量
 *
 */
public class ConfigConstants {

    public static final String STRING_SEPERATOR = ",";

    public static final String REQUIRED_TRUE = "1";

    public static final String REQUIRED_FALSE = "0";
}
