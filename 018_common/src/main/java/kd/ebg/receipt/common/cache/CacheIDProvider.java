/*
 * Strategy that derives the string ID of a cache entry from a value of type T.
 */
package kd.ebg.receipt.common.cache;

public interface CacheIDProvider<T> {
    String genID(T o);
}
