/*
 * Small string helpers for null or empty checks and for turning bytes into text as UTF-8.
 */
package kd.ebg.receipt.common.front.api.boot.utils;

import java.nio.charset.StandardCharsets;

/**
 * 前置处理字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Counts a string of only spaces or control characters as blank, since trim strips characters
     * up to U+0020. For example, " \t" is blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Always decodes as UTF-8, whatever charset produced the bytes. A null array throws
     * NullPointerException.
     */
    public static String byte2String(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
