package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Stand-in for Cosmic's distributed cache: an in-memory map whose entries expire. */
public class CosmicCache {
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    public static String get(String key) {
        Object[] entry = CACHE.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() > (Long) entry[1]) {
            CACHE.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    public static void putIfAbsentWithExpire(String key, String value, int timeout, TimeUnit unit) {
        if (get(key) == null) {
            CACHE.put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
        }
    }

    public static void putIfAbsent(String key, String value) {
        if (get(key) == null) {
            CACHE.put(key, new Object[]{value, Long.MAX_VALUE});
        }
    }

    public static void delete(String key) {
        CACHE.remove(key);
    }
}
