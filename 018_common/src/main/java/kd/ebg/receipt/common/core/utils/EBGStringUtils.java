/*
 * Static facade that forwards emptiness checks, splitting and fixed-length formatting to the
 * shared egf string utilities. Each method passes its arguments through unchanged and returns the
 * delegate's result, so all behaviour on null or empty input is the delegate's.
 */
package kd.ebg.receipt.common.core.utils;

import java.io.UnsupportedEncodingException;

import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 字符串工具类
 */
public class EBGStringUtils {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static String[] split(String str, String separator) {
        return StringUtils.split(str, separator);
    }

    /**
     * An UnsupportedEncodingException raised by the delegate for the given charset name reaches
     * the caller unchanged, because nothing here catches it.
     */
    public static String formatLen(String str, int length, boolean leftFill, char fill, String charset) throws UnsupportedEncodingException {
        return StringFormater.formatLen(str, length, leftFill, fill, charset);
    }
}
