package kd.ebg.egf.common.utils;

/** Stand-in for EBG's checks. */
public class CheckUtil {
    /** Whether the value is made of letters, digits and underscores only. */
    public static boolean checkNumberWord(String value) {
        return value != null && value.matches("[A-Za-z0-9_]+");
    }
}
