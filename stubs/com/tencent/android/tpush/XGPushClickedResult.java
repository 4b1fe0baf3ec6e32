/*
 * Stand-in for XGPush's com.tencent.android.tpush.XGPushClickedResult (a push service that can't be had here): the
 * notification click an activity was opened by, read from the intent extras such a click brings.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    /** Intent extra holding the push message's custom content (JSON text). */
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    /** Intent extras holding the push message's title and text (optional). */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;
    private final String mActivityName;

    XGPushClickedResult(Intent intent, String activityName) {
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mContent = intent.getStringExtra(EXTRA_CONTENT);
        mCustomContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        mActivityName = activityName;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent
                + ", activityName=" + mActivityName + "]";
    }
}
