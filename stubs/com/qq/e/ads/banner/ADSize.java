/*
 * Stand-in for GDT's com.qq.e.ads.banner.ADSize (an ad service that can't be had here).
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
