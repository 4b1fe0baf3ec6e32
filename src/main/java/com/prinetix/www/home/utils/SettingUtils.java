package com.prinetix.www.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 爆笑姐夫模块的设置项（如 show_traffic）
 */
public class SettingUtils {

    private static final String PREFS_NAME = "jiefu_settings";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferences(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setEditor(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
