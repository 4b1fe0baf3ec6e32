/*
 * Started service that downloads an APK from the url extra into the external Downloads folder,
 * then opens the system installer on it through a FileProvider URI. It stops itself once no
 * download is left running.
 */
package com.prinetix.www.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;

/**
 * 下载 apk（extras: url, appName），完成后调起安装
 */
public class UpdateService extends Service {

    /**
     * The same authority string ShareIntents uses for its FileProvider URIs.
     */
    public static final String AUTHORITY = "com.prinetix.www.fileprovider";

    /**
     * Counts downloads in flight and changes only on the main thread, in onStartCommand and the
     * posted onAfter. For example, two starts give 2; the first finish gives 1 and keeps the
     * service alive, and the second gives 0 and stops it.
     */
    private int running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        final String appName = intent == null ? null : intent.getStringExtra("appName");
        // A start without a URL does nothing, and it stops the service only if no other download
        // is still running.
        if (TextUtils.isEmpty(url)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        running++;
        ToastUtils.showShortToast(this, getString(R.string.update_downloading, appName));
        String dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, dir, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.d("apk download failed: " + e);
                ToastUtils.showShortToast(UpdateService.this, getString(R.string.update_download_failed, appName));
            }

            @Override
            public void onResponse(String path) {
                install(new File(path));
            }

            @Override
            public void onAfter() {
                // onAfter follows both onResponse and onError, so the count drops once per
                // download whatever the result.
                running--;
                stopIfIdle();
            }
        });
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (running <= 0) {
            stopSelf();
        }
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
