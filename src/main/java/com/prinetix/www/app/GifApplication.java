/*
 * On process start, sets the API base URL from resources and initializes Fresco. It then starts
 * NorriraManager with its client id, secret and app name, and logs whether that initialization
 * succeeded. Finally it increments the stored launch count. Fresco is set up here so it is ready
 * before any SimpleDraweeView is inflated.
 */
package com.prinetix.www.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.norrira.library.api.NorriraManager;
import com.orhanobut.logger.Logger;
import com.prinetix.www.R;
import com.prinetix.www.api.Api;
import com.prinetix.www.utils.SettingUtils;

/**
 * The app's Application: starts what the code expects to be running.
 */
public class GifApplication extends Application {

    // 广告 SDK 的应用标识
    private static final String NORRIRA_CLIENT_ID = "gif_biaoqing";
    private static final String NORRIRA_SECRET = "gif_biaoqing_secret";
    private static final String NORRIRA_APP_NAME = "gif_biaoqing";

    @Override
    public void onCreate() {
        super.onCreate();
        // Done first, so every URL built afterwards uses the configured base.
        Api.setBaseUrl(getString(R.string.api_base_url));
        Fresco.initialize(this);
        NorriraManager.start(this, NORRIRA_CLIENT_ID, NORRIRA_SECRET, NORRIRA_APP_NAME);
        NorriraManager.initialize(new NorriraManager.Callback() {
            @Override
            public void initialized(boolean succeed) {
                Logger.d("Norrira initialized: " + succeed);
            }
        });
        // 启动次数，广告位按它与 AdvertiseManager.getAdShowCondition 比较决定是否显示
        SettingUtils.setEditor(this, "show_ad", SettingUtils.getSharedPreferences(this, "show_ad", 0) + 1);
    }
}
