/*
 * Saves a Weibo OAuth token in private preferences: token.toString() plus the current time in
 * milliseconds, written together in one asynchronous apply().
 */
package com.prinetix.www.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权得到的 Token（SharedPreferences）
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_SAVED_TIME = "saved_time";

    /**
     * Both keys go in one edit, so the token and its save time are written together.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit()
                .putString(KEY_TOKEN, token.toString())
                .putLong(KEY_SAVED_TIME, System.currentTimeMillis())
                .apply();
    }
}
