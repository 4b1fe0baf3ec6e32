/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (sign-in service): a token read from the
 * sign-in answer ("access_token", "expires_in" seconds, "uid"), valid while it has a token and has not expired.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private long mExpiresTime = 0;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mUid = nonNull(bundle.getString("uid"));
        token.mAccessToken = nonNull(bundle.getString("access_token"));
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                long seconds = Long.parseLong(expiresIn);
                token.mExpiresTime = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
            } catch (NumberFormatException ignored) {
            }
        }
        return token;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
    }

    @Override
    public String toString() {
        return "uid: " + mUid + ", access_token: " + mAccessToken + ", expires_in: " + mExpiresTime;
    }
}
