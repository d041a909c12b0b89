package com.selmelia.weike.android.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory object cache keyed by String. Activities and services of the same process
 * hand data to each other through it, e.g. the member portrait URL list stored under
 * "portrait" + groupId for the group portrait services.
 */
public class CacheUtils {

    private static final ConcurrentHashMap<String, Object> OBJECT_CACHE = new ConcurrentHashMap<String, Object>();

    private CacheUtils() {
    }

    /**
     * Stores the object under the key, replacing any previous value. A null key is ignored; a null
     * value removes the entry.
     */
    public static void setObjectToCache(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            OBJECT_CACHE.remove(key);
        } else {
            OBJECT_CACHE.put(key, value);
        }
    }

    /**
     * Returns the object stored under the key, or null when there is none.
     */
    public static Object getObjectFromCache(String key) {
        if (key == null) {
            return null;
        }
        return OBJECT_CACHE.get(key);
    }

    /**
     * Removes the entry of the key from memory.
     */
    public static void clearObjectMemoryCache(String key) {
        if (key != null) {
            OBJECT_CACHE.remove(key);
        }
    }

}
