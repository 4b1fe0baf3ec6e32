/*
 * Stand-in for Fresco's com.facebook.cache.common.SimpleCacheKey: a cache key made of one string (the pipeline
 * keys its disk cache by the image URI's string).
 */
package com.facebook.cache.common;

public class SimpleCacheKey implements CacheKey {
    final String mKey;

    public SimpleCacheKey(String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        mKey = key;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
