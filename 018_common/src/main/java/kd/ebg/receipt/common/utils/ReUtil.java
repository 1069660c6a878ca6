/*
 * Declares an empty class with no declared members.
 */
package kd.ebg.receipt.common.utils;

public class ReUtil {
}
