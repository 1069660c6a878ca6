package kd.ebg.egf.common.utils.string;

/** Stand-in for EBG's string helpers. */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String[] split(String str, String separator) {
        return str == null ? new String[0] : str.split(java.util.regex.Pattern.quote(separator), -1);
    }

    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
