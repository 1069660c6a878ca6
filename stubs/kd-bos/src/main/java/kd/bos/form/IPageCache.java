package kd.bos.form;

/** Stand-in for Cosmic's page cache: strings kept for the page while it is open. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
