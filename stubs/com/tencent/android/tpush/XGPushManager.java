/*
 * Stand-in for XGPush's com.tencent.android.tpush.XGPushManager (a push service that can't be had here). A plain
 * stand-in: onActivityStarted hands back the push click the activity's intent carries (its custom content in the
 * extra XGPushClickedResult.EXTRA_CUSTOM_CONTENT), once per click: the extra is taken off the intent, so a later
 * resume of the same activity gets null, as without a click.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Intent;

public class XGPushManager {
    private XGPushManager() {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent == null || !intent.hasExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        XGPushClickedResult result = new XGPushClickedResult(intent, activity.getClass().getName());
        intent.removeExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT);
        return result;
    }

    /** The real one reports the activity's stop to the push service's statistics; there is none here. */
    public static void onActivityStoped(Activity activity) {
    }
}
