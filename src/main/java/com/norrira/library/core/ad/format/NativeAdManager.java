/*
 * Fetches native ads for a unit id. For each success it passes a new NativeAdContent, carrying
 * this manager's manual flag and listener, to the listener with ACTION_READY; a failure passes on
 * the fetch's own action and code.
 */
package com.norrira.library.core.ad.format;

import android.content.Context;

import com.norrira.library.ad.AdItem;
import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.models.rest.NorriraModels;

/**
 * Fetches native ads by unit id and hands each one out, ready to bind, as a NativeAdContent.
 */
public class NativeAdManager {
    private final Context context;
    private final boolean manual;
    private AdCoreEvents.Listener listener;

    public NativeAdManager(Context context, boolean manual) {
        this.context = context;
        this.manual = manual;
    }

    public void setListener(AdCoreEvents.Listener listener) {
        this.listener = listener;
    }

    public void requestAd(String unitId) {
        AdRequest.fetch(unitId, AdItem.AdStyle.Native, new AdRequest.Callback() {
            @Override
            public void onFailed(int action, Integer code) {
                if (listener != null) listener.onAction(action, code);
            }

            @Override
            public void onLoaded(AdItem item, NorriraModels.Adobj adObj) {
                // When no listener is set at the moment the ad arrives, the loaded ad is dropped,
                // since nothing else holds on to it.
                if (listener != null) {
                    listener.onAction(AdCoreEvents.ACTION_READY, new NativeAdContent(context, item, adObj, manual, listener));
                }
            }
        });
    }
}
