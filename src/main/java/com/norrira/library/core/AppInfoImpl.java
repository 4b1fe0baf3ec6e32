package com.norrira.library.core;

import android.app.Application;

/**
 * The app's registration on the ad platform: key (client id), secret and name.
 */
public class AppInfoImpl extends AppInfo {
    /**
     * Key and secret stay null until they are set, and the token request sends whatever they hold.
     */
    public AppInfoImpl(Application app) {
        super(app);
    }

    public void setAppSecret(String secret) {
        this.appSecret = secret;
    }

    public void setAppKey(String key) {
        this.appKey = key;
    }

    public void setAppName(String name) {
        this.appName = name;
    }
}
