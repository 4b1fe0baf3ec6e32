/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuth (sign-in service): takes the app's sign-in
 * settings, which the stand-in sign-in does not need.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
