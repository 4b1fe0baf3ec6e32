/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (a sign-in service that can't be had here). A
 * plain stand-in: authorize() signs in at once, without the Weibo app or a web page, and hands the listener a valid
 * token on the calling thread. Builds no Handler, so it may be made off the main thread.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** Lifetime of a token the stand-in hands out, in seconds (one day). */
    private static final long EXPIRES_IN_SECONDS = 24 * 60 * 60;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        // A random 32-hex-digit token that no Weibo server issued or knows.
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        listener.onComplete(values);
    }

    /** The real one finishes a sign-in that went through the Weibo app; here authorize() has answered already. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
