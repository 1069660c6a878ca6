package kd.ebg.egf.common.utils.file;

/** Stand-in for EBG's path cleaning: removes "../" steps from a path. */
public class CleanPathUtil {
    public static String cleanString(String path) {
        return path == null ? null : path.replace("../", "").replace("..\\", "");
    }
}
