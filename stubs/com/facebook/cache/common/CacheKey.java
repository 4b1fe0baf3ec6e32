/*
 * Stand-in for Fresco's com.facebook.cache.common.CacheKey: identifies an entry of the disk cache by its string.
 */
package com.facebook.cache.common;

public interface CacheKey {
    @Override
    String toString();
}
