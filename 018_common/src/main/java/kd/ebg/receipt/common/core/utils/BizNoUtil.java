/*
 * Holds only one public constant, the string prefix "KD_", for callers to share.
 */
package kd.ebg.receipt.common.core.utils;

public class BizNoUtil {
    public static final String PREFIX = "KD_";
}
