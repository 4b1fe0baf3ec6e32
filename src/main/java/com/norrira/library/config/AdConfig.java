package com.norrira.library.config;

import android.content.Context;

import com.norrira.library.util.AppContext;

public class AdConfig {
    /** The host app's string resource holding the ad server's base url. */
    private static final String BASE_URL_SETTING = "norrira_base_url";

    /** Banner templates come from the ad's own layout url when it gives one. */
    public static boolean useBannerLayoutUrl() {
        return true;
    }

    /** Full-screen templates come from the ad's own layout url when it gives one. */
    public static boolean useInterstitialFullLayoutUrl() {
        return true;
    }

    /** The ad server's base url, read from the app's norrira_base_url setting; null before start. */
    public static String getBaseUrl() {
        // AppContext.application is set when the SDK starts, so before that there is no url.
        Context context = AppContext.application;
        if (context == null) {
            return null;
        }
        // The resource is looked up by name at run time because it belongs to the host app. An id
        // of 0 means the app defines no such setting, and the url is then null.
        int id = context.getResources().getIdentifier(BASE_URL_SETTING, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
