package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/** Stand-in for EBG's fixed-length formatting. */
public class StringFormater {
    /**
     * Pads {@code str} with {@code fill} to {@code length} bytes in {@code charset}: on the left when
     * {@code leftFill}, else on the right. A longer value is returned unchanged.
     */
    public static String formatLen(String str, int length, boolean leftFill, char fill, String charset) {
        String value = str == null ? "" : str;
        try {
            int bytes = value.getBytes(charset).length;
            StringBuilder pad = new StringBuilder();
            for (int i = bytes; i < length; i++) {
                pad.append(fill);
            }
            return leftFill ? pad + value : value + pad;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
