/*
 * Fetches one interstitial-style ad for a unit id and wraps it in a SplashContent once it arrives.
 * load clears any earlier ad, then reports either the fetch's failure action or ACTION_READY
 * through the listener. The footer setting is kept here so it also reaches content created later,
 * and show binds the content into a container only after a load has succeeded.
 */
package com.norrira.library.core.ad.format;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrira.library.ad.AdItem;
import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.models.rest.NorriraModels;

/**
 * Loads one full-screen ad by unit id and shows it in a container.
 */
public class FullScreenAd {
    private final Context context;
    private AdCoreEvents.Listener listener;
    private SplashContent content;
    private int footerImage = 0;
    private ImageView.ScaleType footerScaleType;

    public FullScreenAd(Context context) {
        this.context = context;
    }

    public void setListener(AdCoreEvents.Listener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return content != null;
    }

    public void load(String unitId) {
        // Cleared first so isReady is false while the fetch runs, and stays false if the fetch
        // fails.
        content = null;
        AdRequest.fetch(unitId, AdItem.AdStyle.InterstitialFull, new AdRequest.Callback() {
            @Override
            public void onFailed(int action, Integer code) {
                if (listener != null) listener.onAction(action, code);
            }

            @Override
            public void onLoaded(AdItem item, NorriraModels.Adobj adObj) {
                // The content gets the listener set at this moment, so a later setListener does
                // not reach it.
                content = new SplashContent(context, item, adObj, listener);
                content.setFooterImage(footerImage, footerScaleType);
                if (listener != null) listener.onAction(AdCoreEvents.ACTION_READY, content);
            }
        });
    }

    /** 0 means no footer. */
    public void setFooterImage(int res, ImageView.ScaleType scaleType) {
        this.footerImage = res;
        this.footerScaleType = scaleType;
        if (content != null) content.setFooterImage(res, scaleType);
    }

    public void show(ViewGroup container) {
        if (content != null) content.bind(container);
    }
}
