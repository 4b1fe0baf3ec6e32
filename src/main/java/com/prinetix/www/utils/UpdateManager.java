/*
 * update fetches the latest version asynchronously. onResponse drops a null response, a code other
 * than "0" or missing data, and passes the rest to offer together with BuildConfig.VERSION_CODE.
 * offer decides whether a dialog is shown and whether it is forced. The dialog's update button
 * starts UpdateService with the download URL and the app name.
 */
package com.prinetix.www.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.prinetix.www.BuildConfig;
import com.prinetix.www.R;
import com.prinetix.www.api.Api;
import com.prinetix.www.bean.VersionData;
import com.prinetix.www.bean.VersionResponse;
import com.prinetix.www.service.UpdateService;
import com.squareup.okhttp.Request;

/**
 * 版本更新检查
 */
public class UpdateManager {

    /**
     * 请求最新版本，有新版本时弹出更新提示
     */
    public static void update(final Activity activity) {
        OkHttpClientManager.getAsyn(Api.getRequsetBaseUrl("/api/bq/version/latest.html"),
                new OkHttpClientManager.ResultCallback<VersionResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed check is only logged; the user sees nothing and there is no
                        // retry.
                        Logger.d("check update failed: " + e);
                    }

                    @Override
                    public void onResponse(VersionResponse response) {
                        if (response == null || !"0".equals(response.getCode()) || response.getData() == null) {
                            return;
                        }
                        offer(activity, response.getData(), BuildConfig.VERSION_CODE);
                    }
                });
    }

    /**
     * 服务器版本号大于 versionCode 时提示更新；versionCode 低于 forceVersion 时强制更新（不可取消，没有"以后再说"）
     */
    static void offer(Activity activity, VersionData data, int versionCode) {
        // Example: server version 12 and installed 10 with forceVersion 11 gives a forced dialog
        // (10 < 11); with forceVersion 10 the dialog is normal. Server version 10 shows nothing.
        if (data.getVersion() > versionCode && !activity.isFinishing()) {
            showUpdateDialog(activity, data, versionCode < data.getForceVersion());
        }
    }

    private static void showUpdateDialog(final Activity activity, final VersionData data, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, data.getVersionName()))
                .setMessage(force ? R.string.update_message_force : R.string.update_message)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service receives the URL under "url" and the app's display name
                        // under "appName"; the positive button also closes the dialog after the
                        // click.
                        Intent i = new Intent(activity.getApplicationContext(), UpdateService.class);
                        i.putExtra("url", data.getUrl());
                        i.putExtra("appName", activity.getString(R.string.app_name));
                        activity.startService(i);
                    }
                });
        if (force) {
            // With no negative button and cancelling turned off, the update button is the only way
            // to close a forced dialog.
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }
}
