package kd.bos.dataentity.entity;

/** Stand-in for Cosmic's multi-language text: one Chinese value. */
public class LocaleString implements ILocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    /**
     * This stub keeps one value, so this setter and setLocaleValue_zh_CN overwrite the same text;
     * the platform's text keeps one value per language and sets only the current one.
     */
    @Override
    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
