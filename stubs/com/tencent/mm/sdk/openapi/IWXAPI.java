/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (WeChat is another app on the phone). Only the
 * member the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Starts WeChat when it is installed; false when it is not. */
    boolean openWXApp();
}
