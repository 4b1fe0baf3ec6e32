/*
 * Each public getter fixes one slot code and shares getAdvertise. OkHttpClientManager posts both
 * outcomes to the main thread, so the view is always called there.
 */
package com.prinetix.www.presenter;

import android.content.Context;

import com.prinetix.www.api.Api;
import com.prinetix.www.bean.AdvertiseResponse;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.view.AdvertiseView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

/**
 * Loads one advert slot per call from the advertise API and hands the result to the view: success
 * gives showAdvertise, a failed request or a non-"0" code gives hideAdvertise with the slot's
 * request, whose tag is the slot code.
 */
public class AdvertisePresenter {

    /**
     * Slot codes, sent as the code query parameter and also used as the request tag.
     */
    public static final String BQ_ANDROID_INDEX1 = "BQ_ANDROID_INDEX1";
    public static final String BQ_ANDROID_INDEX2 = "BQ_ANDROID_INDEX2";
    public static final String GAME_BANNER_1 = "GAME_BANNER_1";
    public static final String GAME_BANNER_2 = "GAME_BANNER_2";

    private Context context;
    private AdvertiseView view;

    public AdvertisePresenter(Context context, AdvertiseView view) {
        this.context = context;
        this.view = view;
    }

    public void getFirstAdvertise() {
        getAdvertise(BQ_ANDROID_INDEX1);
    }

    public void getSecondAdvertise() {
        getAdvertise(BQ_ANDROID_INDEX2);
    }

    public void getGameOneAdvertise() {
        getAdvertise(GAME_BANNER_1);
    }

    public void getGameTwoAdvertise() {
        getAdvertise(GAME_BANNER_2);
    }

    private void getAdvertise(final String code) {
        String url = Api.getRequsetBaseUrl("/api/bq/advertise/detail.html?code=" + code);
        // This request is never executed, because getAsyn builds its own from the URL; it only
        // carries the slot code as its tag for hideAdvertise.
        final Request request = new Request.Builder().url(url).tag(code).build();
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<AdvertiseResponse>() {
            @Override
            public void onError(Request r, Exception e) {
                Logger.d("advertise " + code + " error:" + e);
                // Network errors, non-2xx statuses and parse errors all end here, so the slot is
                // hidden in each case.
                view.hideAdvertise(request);
            }

            @Override
            public void onResponse(AdvertiseResponse response) {
                // A null body, or any code other than "0" (a null code included), hides the slot.
                if (response != null && "0".equals(response.getCode())) {
                    view.showAdvertise(response.getData());
                } else {
                    view.hideAdvertise(request);
                }
            }
        });
    }
}
