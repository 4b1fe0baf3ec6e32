/*
 * Checks whether a package is installed and opens its launcher activity.
 */
package com.prinetix.www.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 已安装应用的检查与启动
 */
public class ApkUtils {

    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // A missing package throws NameNotFoundException, which becomes false; null or empty
            // names return false before the lookup.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApk(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives null and is skipped; NEW_TASK allows starting
        // from a non-Activity context.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
