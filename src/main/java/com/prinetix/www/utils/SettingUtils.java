/*
 * Reads and writes the "setting" preferences file, picking the typed getter or putter from the
 * runtime type of the default or of the value.
 */
package com.prinetix.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SettingUtils {

    public static final String PREFERENCE_NAME = "setting";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取配置，返回值类型与默认值相同
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSharedPreferences(Context context, String key, T defValue) {
        SharedPreferences sp = preferences(context);
        Object value;
        // The default picks the getter, so 0 reads an int and 0L a long. If the stored value has
        // another type, SharedPreferences throws ClassCastException.
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // A null default, or one of any other type, reads as a String, so T must be String
            // there or the caller's cast fails.
            value = sp.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /**
     * 保存配置
     */
    public static void setEditor(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are saved as toString(), so reading them back needs a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously, while reads see the new value in memory right away.
        editor.apply();
    }
}
