package com.prinetix.www.utils;

import android.content.Context;

import com.prinetix.www.R;

/**
 * When adverts may show: the "show_ad" launch count must reach the condition set in
 * res/values (integer ad_show_condition).
 */
public class AdvertiseManager {

    public static int getAdShowCondition(Context context) {
        // Read from resources on every call. Nothing is cached.
        return context.getResources().getInteger(R.integer.ad_show_condition);
    }
}
