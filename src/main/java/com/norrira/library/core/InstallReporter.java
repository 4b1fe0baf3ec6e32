/*
 * Posts one install report to the ad server's install url with no callback; it carries the app
 * key, package, version, device model and token id.
 */
package com.norrira.library.core;

import android.content.Context;

import com.norrira.library.config.AdConfig;
import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.models.store.Token;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the ad server that the app was installed (NorriraManager sends it once per install).
 */
public class InstallReporter {
    public static void report(Context context, String appKey) {
        Token token = Session.get().getToken();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appkey", appKey);
        params.put("package", context.getPackageName());
        // AppInfo and DeviceInfo must already be initialized.
        params.put("version", AppInfo.get().getVersionName());
        params.put("device", DeviceInfo.get().getModel());
        // Without a kept token, the token parameter is sent empty.
        params.put("token", token != null ? token.getTokenidFromNorriraToken() : "");
        HttpLoader.postForm(AdConfig.getBaseUrl() + "/install", params, null);
    }
}
