/*
 * Shows a banner ad from the imported banner SDK inside a FrameLayout and ties the banner's life
 * to the window. Each constructor builds and loads a banner. Detaching destroys it and nulls the
 * field, and the next attach builds a fresh one. Once the ad reports itself closed, the isClose
 * flag stops every later build and reload for this view. The context must be an Activity, because
 * the banner is built from a cast of it.
 */
package com.prinetix.www.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.prinetix.www.advertise.Constants;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

public class GDTAdView extends FrameLayout {
    BannerView bannerView;

    /**
     * Set only by the ad's close callback and never cleared, so a closed ad stays gone for the
     * rest of this view's life.
     */
    private boolean isClose=false;

    public GDTAdView(Context context) {
        super(context);
        loadBannerAd();
    }

    public GDTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBannerAd();
    }

    public GDTAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBannerAd();
    }

    private void loadBannerAd() {
        if (!isClose) {
            // A banner built by the constructor is kept here, so the first attach does not build a
            // second one; after a detach the field is null and a new banner is made.
            if (bannerView == null)
                bannerView = new BannerView((Activity) getContext(), ADSize.BANNER, Constants.getAppid(getContext().getPackageName()),
                        Constants.getBannerId(getContext().getPackageName()));
            bannerView.setRefresh(30);
            bannerView.setADListener(new AbstractBannerADListener() {
                public void onNoAD(int errorCode) {
                    Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
                }

                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }

                @Override
                public void onADClosed() {
                    isClose=true;
                }
            });
            addView(bannerView);
            bannerView.loadAD();
        }
    }

    /**
     * Reloads only while a banner exists; between detach and the next attach it is null, so this
     * does nothing.
     */
    public void loadAd(){
        if(!isClose&&bannerView!=null){
            bannerView.loadAD();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner removed at detach is made again when the view comes back.
        if (bannerView == null) loadBannerAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeBannerAd();
    }

    private void removeBannerAd() {
        removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView=null;
    }
}
