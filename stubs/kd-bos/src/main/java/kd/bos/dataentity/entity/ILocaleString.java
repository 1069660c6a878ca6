package kd.bos.dataentity.entity;

/** Stand-in for Cosmic's multi-language text. */
public interface ILocaleString {
    void setLocaleValue(String value);

    void setLocaleValue_zh_CN(String value);

    String getLocaleValue();
}
