/*
 * Follows system DownloadManager downloads started for ads and reports each status change to
 * DownloadReporter under a random per-download UUID. enqueue adds a task, which reports a start at
 * once, and posts a poll. The poll runs on the main looper, queries every task, drops those that
 * finished or failed, and reposts itself every 1000 ms while any task remains. When a download
 * succeeds, its file is handed to the package installer.
 */
package com.norrira.library.ad;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ContextHolder;
import com.norrira.library.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class DownloadTracker {
    static class DownloadTask {
        private Context context;
        private float progress = 0.0f;
        private long downloadId;
        /**
         * The constructor replaces this initial value with -1, which marks a download that has
         * started but has not yet been seen in a reportable state.
         */
        private int status = -2;
        private ArrayList<Integer> statusHistory = new ArrayList<>();
        private String uuid;
        private NorriraModels.Adobj adObj;
        private int totalBytes = 0;

        DownloadTask(Context ctx, NorriraModels.Adobj adObj, long downloadId) {
            this.context = ctx;
            this.adObj = adObj;
            this.downloadId = downloadId;
            this.uuid = UUID.randomUUID().toString();
            this.status = -1;
            this.statusHistory.add(this.status);
            reportStatus();
        }

        void installApk(Uri localUri) {
            // Prefers the context held globally and falls back to the one given at enqueue.
            Context ctx = ContextHolder.context;
            if (ctx == null) {
                ctx = this.context;
            }
            try {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                // From Android N on, the file is exposed through a FileProvider under the
                // authority package name plus ".fileprovider", with read permission granted. Older
                // versions pass the local URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(localUri.getPath()));
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    installIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
                }
                ctx.startActivity(installIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("Install apk " + localUri + " failed " + e);
            }
        }

        /**
         * Returns true when the task should be dropped from polling, which happens only on success
         * or failure. A null cursor or a missing row returns false, so the task is polled again.
         */
        boolean queryStatus() {
            boolean removeSelf = false;
            Cursor c = ((DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(new long[]{this.downloadId}));
            if (c != null && c.moveToFirst()) {
                int newStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (newStatus == DownloadManager.STATUS_PENDING) {
                    // still pending, nothing to report
                } else if (newStatus == this.status) {
                    // status unchanged
                } else if (this.status == -1 && newStatus == DownloadManager.STATUS_RUNNING) {
                    // first run after the start is not reported as a resume
                } else {
                    // Progress is updated only when the total size is known. For example, 250 of
                    // 1000 bytes gives 0.25.
                    if (totalSize > 0) {
                        this.totalBytes = totalSize;
                        this.progress = (float) bytesSoFar / totalSize;
                    }
                    this.status = newStatus;
                    this.statusHistory.add(this.status);
                    // The success report is sent before the installer is launched.
                    reportStatus();
                    if (this.status == DownloadManager.STATUS_SUCCESSFUL) {
                        installApk(Uri.parse(localUri));
                    }
                    if (this.status == DownloadManager.STATUS_SUCCESSFUL) {
                        removeSelf = true;
                    } else if (this.status == DownloadManager.STATUS_FAILED) {
                        removeSelf = true;
                    }
                }
            }
            if (c != null) c.close();
            return removeSelf;
        }

        /**
         * Maps -1 to start, paused to pause, running to resume, successful to success and failed
         * to failed. Any other status returns without reporting.
         */
        void reportStatus() {
            NorriraModels.DownloadActionType atype;
            if (this.status == -1) {
                atype = NorriraModels.DownloadActionType.DN_START;
            } else if (this.status == DownloadManager.STATUS_PAUSED) {
                atype = NorriraModels.DownloadActionType.DN_PAUSE;
            } else if (this.status == DownloadManager.STATUS_RUNNING) {
                atype = NorriraModels.DownloadActionType.DN_RESUME;
            } else if (this.status == DownloadManager.STATUS_SUCCESSFUL) {
                atype = NorriraModels.DownloadActionType.DN_SUCCESS;
            } else if (this.status != DownloadManager.STATUS_FAILED) {
                return;
            } else {
                atype = NorriraModels.DownloadActionType.DN_FAILED;
            }
            DownloadReporter.report(this.adObj.getAdid(), atype, this.progress, this.totalBytes, this.uuid);
        }
    }

    private static DownloadTracker instance = null;
    /**
     * Bound to the main looper, so each poll and each DownloadManager query runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared runnable, so every repost schedules the same poll.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            DownloadTracker.this.pollTasks();
        }
    };
    private ArrayList<DownloadTask> tasks = new ArrayList<>();

    public static synchronized DownloadTracker getInstance() {
        if (instance == null) {
            instance = new DownloadTracker();
        }
        return instance;
    }

    private DownloadTracker() {
    }

    /**
     * Finished tasks are collected first and removed after the loop, because removing them from
     * the list during iteration would break the iterator. Once the list is empty, no further poll
     * is posted.
     */
    private void pollTasks() {
        ArrayList<DownloadTask> donetasks = new ArrayList<>();
        Iterator<DownloadTask> it = this.tasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (task.queryStatus()) {
                donetasks.add(task);
            }
        }
        it = donetasks.iterator();
        while (it.hasNext()) {
            this.tasks.remove(it.next());
        }
        if (this.tasks.size() > 0) {
            this.handler.postDelayed(this.pollTask, 1000);
        }
    }

    public synchronized void enqueue(Context ctx, NorriraModels.Adobj adObj, long downloadId) {
        this.tasks.add(new DownloadTask(ctx, adObj, downloadId));
        // The zero delay starts polling right away, and this restarts the chain if it stopped
        // after the list emptied.
        this.handler.postDelayed(this.pollTask, 0);
    }
}
