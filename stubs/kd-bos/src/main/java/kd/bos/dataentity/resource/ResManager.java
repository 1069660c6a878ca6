package kd.bos.dataentity.resource;

/**
 * Stand-in for Cosmic's multi-language resources: every text is its own Chinese source text.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String bundle, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
