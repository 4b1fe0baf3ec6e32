/*
 * Helpers shared by the share managers. localFile narrows a path down to an existing local file,
 * and build turns text plus that file into an ACTION_SEND intent for one package. send then starts
 * that intent on the main thread.
 */
package com.prinetix.www.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.orhanobut.logger.Logger;
import com.prinetix.lib.utils.ToastUtils;

import java.io.File;

/**
 * 用系统 ACTION_SEND 把内容交给目标应用（微信、QQ、微博）。
 * share() 常在 Fresco 的后台线程里调用，所以 startActivity 和 Toast 都投递到主线程。
 */
final class ShareIntents {

    /**
     * The same authority UpdateService uses for its FileProvider URIs.
     */
    static final String AUTHORITY = "com.prinetix.www.fileprovider";

    private ShareIntents() {
    }

    /** 本地文件（存在）则返回它，网络地址或 null 返回 null */
    static File localFile(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return null;
        }
        File file = new File(path.startsWith("file://") ? path.substring(7) : path);
        return file.isFile() ? file : null;
    }

    /**
     * @param file       随 EXTRA_STREAM 附上的本地文件，可为 null（只发文字）
     * @param streamType 附文件时的 MIME 类型
     */
    static Intent build(Context context, String pkg, String subject, String text, File file, String streamType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        Uri uri = null;
        if (file != null) {
            try {
                // getUriForFile throws IllegalArgumentException for files outside the provider's
                // configured paths, and the intent then falls back to text only.
                uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            } catch (IllegalArgumentException e) {
                Logger.e("file not shareable: " + file + " " + e);
            }
        }
        if (uri != null) {
            intent.setType(streamType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** 在主线程启动；目标应用没装时提示 notInstalledResId */
    static void send(final Context context, final Intent intent, final int notInstalledResId) {
        // Always posted, even from the main thread, because callers may be on a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShortToast(context, notInstalledResId);
                }
            }
        });
    }

    /**
     * Joins with a newline, dropping a null or empty side: join("a", "") is "a", join("a", "b") is
     * "a\nb", and two empty sides give b.
     */
    static String join(String a, String b) {
        if (a == null || a.length() == 0) {
            return b;
        }
        if (b == null || b.length() == 0) {
            return a;
        }
        return a + "\n" + b;
    }
}
