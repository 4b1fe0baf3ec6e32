/*
 * Stand-in for GDT's com.qq.e.ads.banner.AbstractBannerADListener (an ad service that can't be had here).
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();

    public void onADClosed() {
    }
}
