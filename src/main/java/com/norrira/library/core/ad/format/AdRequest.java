/*
 * Runs one ad request through its steps. It fails at once with NOT_READY when there is no
 * application or no network. Otherwise it asks Initializer for a token and GETs the unit's ad with
 * it. It then parses the ad and starts the item's text, icon and creative loads, plus the image
 * for full-screen ads. The callback gets onLoaded once the item reports its loads finished, or
 * onFailed with the action and, for a non-200 answer, its status code.
 */
package com.norrira.library.core.ad.format;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norrira.library.ad.AdItem;
import com.norrira.library.config.AdConfig;
import com.norrira.library.core.DeviceInfo;
import com.norrira.library.core.Initializer;
import com.norrira.library.core.Session;
import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.models.rest.InvalidMessageException;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.AppContext;

/**
 * One ad request by unit id: token, ad, then its images and template.
 */
class AdRequest {
    interface Callback {
        void onFailed(int action, Integer code);

        void onLoaded(AdItem item, NorriraModels.Adobj adObj);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static void fetch(final String unitId, final AdItem.AdStyle style, final Callback callback) {
        if (AppContext.application == null || !DeviceInfo.isNetworkConnected()) {
            // Posted rather than called directly, so even this early failure reaches the callback
            // after fetch has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(AdCoreEvents.ACTION_NOT_READY, null);
                }
            });
            return;
        }
        Initializer.init(AppContext.application, false, new Initializer.Listener() {
            @Override
            public void onInitialized(boolean complete) {
                if (!complete) {
                    // A failed or empty token means no ad request is made.
                    callback.onFailed(AdCoreEvents.ACTION_NOT_READY, null);
                    return;
                }
                // A null unit id is sent as an empty parameter; the token is read again from the
                // Session, where Initializer has just kept it.
                String url = Uri.parse(AdConfig.getBaseUrl() + "/ad").buildUpon()
                        .appendQueryParameter("unit", unitId != null ? unitId : "")
                        .appendQueryParameter("token", Session.get().getToken().getTokenidFromNorriraToken())
                        .build().toString();
                HttpLoader.get(url, new HttpLoader.Callback() {
                    @Override
                    public void onResponse(int code, byte[] body) {
                        if (code != 200) {
                            // A non-200 answer passes its status code (204, 250, ...) on to the
                            // caller.
                            callback.onFailed(AdCoreEvents.ACTION_LOAD_FAILED, code);
                            return;
                        }
                        final NorriraModels.Adobj adObj;
                        try {
                            adObj = NorriraModels.Adobj.parseFrom(body);
                        } catch (InvalidMessageException e) {
                            // A body that does not parse is a load failure with no code, unlike a
                            // non-200 answer.
                            callback.onFailed(AdCoreEvents.ACTION_LOAD_FAILED, null);
                            return;
                        }
                        final AdItem item = new AdItem(adObj, style);
                        item.initLoading();
                        item.loadStyleText();
                        item.loadIcon(0);
                        item.loadCreativeImage(0);
                        // Only full-screen ads load the extra image at index 0.
                        if (style == AdItem.AdStyle.InterstitialFull) {
                            item.loadImage(0);
                        }
                        // The item and the parsed ad are handed over together only after the item
                        // says its loads are done.
                        item.runWhenLoaded(new AdItem.DoneCallback() {
                            @Override
                            public void onFinished() {
                                callback.onLoaded(item, adObj);
                            }
                        });
                    }
                });
            }
        });
    }
}
