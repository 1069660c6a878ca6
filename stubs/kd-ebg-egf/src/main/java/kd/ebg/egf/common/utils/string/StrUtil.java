package kd.ebg.egf.common.utils.string;

/** Stand-in for EBG's string checks. */
public class StrUtil {
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
