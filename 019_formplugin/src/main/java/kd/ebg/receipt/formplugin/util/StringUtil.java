/*
 * Static checks for empty strings, mainland mobile numbers and e-mail addresses; the two format
 * checks use precompiled patterns and return false on null.
 */
package kd.ebg.receipt.formplugin.util;

import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 字符串校验：空值、大陆手机号、邮箱地址
 */
public class StringUtil {

    /**
     * Eleven digits: a leading 1, a second digit from 3 to 9, then nine more; 13812345678 matches,
     * 12812345678 fails on its second digit.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isNullOrEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotNil(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static boolean isChinaPhoneLegal(String str) {
        // The null test comes first because Pattern.matcher throws on null.
        return str != null && CHINA_PHONE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }
}
