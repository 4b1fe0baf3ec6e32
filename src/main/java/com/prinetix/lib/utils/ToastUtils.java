/*
 * Shows toasts through one shared Toast. The first call creates it from the application context;
 * later calls replace its text and duration and show it again, so messages reuse one toast instead
 * of each building a new one.
 */
package com.prinetix.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具类
 */

public class ToastUtils {

    private static Toast toast;

    private static void showToast(Context context, String msg, int duration) {
        // A null context or an empty message does nothing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), msg, duration);
            } else {
                toast.setText(msg);
                toast.setDuration(duration);
            }
            toast.show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Resolves the string resource first and then goes through the same checks as the text
     * overload.
     */
    public static void showLongToast(Context context, int stringResId) {
        showLongToast(context, context.getResources().getString(stringResId));
    }

    public static void showShortToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int stringResId) {
        showShortToast(context, context.getResources().getString(stringResId));
    }

    public static void cancelToast(){
        if (toast != null){
            toast.cancel();
        }
    }

}
