package kd.bos.lang;

/** Stand-in for the language of the current user: always simplified Chinese. */
public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }

    public String getLangTag() {
        return name();
    }
}
