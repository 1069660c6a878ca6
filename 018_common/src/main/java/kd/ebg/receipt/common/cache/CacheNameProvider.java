/*
 * Strategy that chooses the name of the cache that a value of type T is stored in.
 */
package kd.ebg.receipt.common.cache;

public interface CacheNameProvider<T> {
    String cacheName(T o);
}
