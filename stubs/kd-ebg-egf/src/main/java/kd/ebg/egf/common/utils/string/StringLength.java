package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/** Stand-in for EBG's byte-length helpers. */
public class StringLength {
    public static int getLength4DataWithEncoding(String data, String charset) {
        try {
            return data.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /** {@code str} padded on the right with {@code fill} to {@code length} characters. */
    public static String fixedLength(String str, String fill, int length) {
        return fixed(str, fill, length, false);
    }

    /** {@code str} padded with {@code fill} to {@code length} characters, on the left when {@code left}. */
    public static String fixed(String str, String fill, int length, boolean left) {
        StringBuilder value = new StringBuilder(str == null ? "" : str);
        while (value.length() < length) {
            if (left) {
                value.insert(0, fill);
            } else {
                value.append(fill);
            }
        }
        return value.toString();
    }
}
