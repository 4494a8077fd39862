package me.obnolio.uuchat.util;

import android.util.LruCache;

import me.obnolio.uuchat.model.User;

/**
 * A bounded in-memory cache; the shared user cache (users by uid) is created by init and dropped
 * whole whenever stored users change.
 */
public class MemeryCache<K, V> {

    private static final int USER_CACHE_SIZE = 200;

    private static MemeryCache<String, User> sUserCache;

    private final LruCache<K, V> mCache;

    private MemeryCache(int maxSize) {
        mCache = new LruCache<K, V>(maxSize);
    }

    /**
     * Creates the user cache if it does not exist yet.
     */
    public static synchronized void init() {
        if (sUserCache == null) {
            sUserCache = new MemeryCache<String, User>(USER_CACHE_SIZE);
        }
    }

    /**
     * Null until init has run.
     */
    public static synchronized MemeryCache<String, User> getUserIntence() {
        return sUserCache;
    }

    /**
     * Null for a null key or one not cached.
     */
    public V get(K key) {
        return key == null ? null : mCache.get(key);
    }

    public void put(K key, V value) {
        if (key != null && value != null) {
            mCache.put(key, value);
        }
    }

    public void clear() {
        mCache.evictAll();
    }
}
