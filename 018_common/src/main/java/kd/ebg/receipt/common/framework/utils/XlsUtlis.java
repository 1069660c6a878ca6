/*
 * Declares an empty public class with no fields or methods.
 */
package kd.ebg.receipt.common.framework.utils;

public class XlsUtlis {
}
