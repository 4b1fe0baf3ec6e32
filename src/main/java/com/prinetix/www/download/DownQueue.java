/*
 * Keeps a FIFO of pending zip downloads and starts a new one only after onAfter of the running
 * download clears the running flag. addDownThread can be called from any thread: it appends under
 * the tasks lock and passes the rest to the main-thread handler, where next() polls one task,
 * marks it running and hands it to the download delegate. Progress, success and failure callbacks
 * post back to the main thread. onAfter then calls next() again, which keeps the chain going until
 * the list is empty. The listener and activity are shared by every task and are read at delivery
 * time.
 */
package com.prinetix.www.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.utils.OkHttpClientManager;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

import java.util.LinkedList;

/**
 * Download queue of the newest list: pack zips are fetched into Config.ZIP_PATH one at a time, in
 * the order they were added. The listener hears, on the main thread and with the row position
 * given to addDownThread: loadWriting(pos) when queued, loading(pos, percent) while it downloads,
 * loadFinish(pos, 100, absolutePath) when the zip is saved.
 */
public class DownQueue {
    /**
     * Lazily created shared queue. HotestDownQueue keeps its own separate instance.
     */
    private static DownQueue instance;

    private DownListener mListener;
    private Activity mContext;
    private final LinkedList<Task> tasks = new LinkedList<>();
    /**
     * True from polling a task until its onAfter runs; read and written under the tasks lock.
     */
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class Task {
        final String url;
        final ArticleView item;
        final int pos;

        Task(String url, ArticleView item, int pos) {
            this.url = url;
            this.item = item;
            this.pos = pos;
        }
    }

    protected DownQueue() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two queues.
     */
    public static synchronized DownQueue getIntance() {
        if (instance == null) {
            instance = new DownQueue();
        }
        return instance;
    }

    public void setmListener(DownListener mListener) {
        this.mListener = mListener;
    }

    public void setmContext(Activity mContext) {
        this.mContext = mContext;
    }

    public void addDownThread(String url, ArticleView item, final int pos) {
        synchronized (tasks) {
            tasks.add(new Task(url, item, pos));
        }
        // Posting instead of calling next() directly keeps next() and the listener on the main
        // thread, even when a worker thread adds the task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.loadWriting(pos);
                }
                next();
            }
        });
    }

    /**
     * Starts the oldest waiting download unless one is running. Runs on the main thread only.
     */
    private void next() {
        final Task task;
        synchronized (tasks) {
            // While a download is in flight nothing starts; that download's onAfter calls next()
            // again.
            if (running || tasks.isEmpty()) {
                return;
            }
            task = tasks.poll();
            running = true;
        }
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(task.url, Config.ZIP_PATH, new OkHttpClientManager.ResultCallback<String>() {
            // Last percent sent. Updates that repeat the same whole percent post nothing, and -1
            // lets the first real update through.
            int lastPercent = -1;

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                super.update(bytesRead, contentLength, done);
                // An unknown length (0 or negative) would divide by zero or give a meaningless
                // percent, so such updates are dropped.
                if (contentLength <= 0) {
                    return;
                }
                // Multiplies before dividing, in long arithmetic: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                final int percent = (int) (100 * bytesRead / contentLength);
                if (percent == lastPercent) {
                    return;
                }
                lastPercent = percent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.loading(task.pos, percent);
                        }
                    }
                });
            }

            @Override
            public void onError(Request request, Exception e) {
                Logger.d("download failed %s: %s", task.url, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A toast needs a live activity, so a missing or finishing one is skipped.
                        if (mContext != null && !mContext.isFinishing()) {
                            ToastUtils.showShortToast(mContext, task.item.getTitle() + " 下载失败");
                        }
                    }
                });
            }

            @Override
            public void onResponse(final String absolutePath) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.loadFinish(task.pos, 100, absolutePath);
                        }
                    }
                });
            }

            @Override
            public void onAfter() {
                super.onAfter();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // running is cleared before next() so the next waiting task can start; if
                        // it stayed true, every later task would wait forever.
                        synchronized (tasks) {
                            running = false;
                        }
                        next();
                    }
                });
            }
        });
    }
}
