/*
 * Holds the SDK's current description of the host app in one static field. init builds one from
 * the package manager, and set swaps in any instance, such as a subclass with the key and secret
 * filled in. get returns whichever was stored last, or null before either call.
 */
package com.norrira.library.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the SDK knows of the host app. AppInfo.init gives one read from the package; set replaces it
 * with the very instance passed.
 */
public class AppInfo {
    /**
     * Shared by the whole process; the last init or set wins.
     */
    private static AppInfo current;

    protected String packageName;
    protected String versionName;
    protected String appKey;
    protected String appSecret;
    protected String appName;

    protected AppInfo(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves versionName null instead of failing init.
            versionName = null;
        }
    }

    public static void init(Context context) {
        current = new AppInfo(context);
    }

    public static AppInfo get() {
        return current;
    }

    public static void set(AppInfo appInfo) {
        current = appInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
