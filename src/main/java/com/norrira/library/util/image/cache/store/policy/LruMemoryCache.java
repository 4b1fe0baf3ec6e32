package com.norrira.library.util.image.cache.store.policy;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by url, the least recently used dropped past the size in bytes. */
public class LruMemoryCache extends LruCache<String, Bitmap> {
    public LruMemoryCache() {
        // 2 MB in total, counted in bytes by sizeOf.
        super(2 * 1024 * 1024);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // At least 1, so even an empty bitmap counts toward the limit.
        return Math.max(1, value.getByteCount());
    }
}
