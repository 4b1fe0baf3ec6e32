/*
 * Reports one impression url at most once, on the main looper. schedule arms a delayed check, and
 * each check either sends the url or reposts itself every second while no tracked view is visible
 * enough or the host's backoff has not expired. cancel, start and stop remove or repost that same
 * pending runnable. stop and a 2xx answer end the task for good. Failures are counted on the
 * host's ImpressionThrottle slot, and a success resets it.
 */
package com.norrira.library.ad;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norrira.library.core.http.HttpLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reports one impression url once a tracked view has been visible enough. While the server fails,
 * the url's host is backed off through ImpressionThrottle.
 */
class ImpressionTask {
    private static final int RECHECK_MS = 1000;

    /**
     * Set only on a 2xx answer; once true, schedule, start and check do nothing.
     */
    boolean reported = false;
    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private int delayMs;
    private boolean stopped = false;
    /**
     * True while a request is out, so a check that fires meanwhile does not send the url a second
     * time.
     */
    private boolean sending = false;

    ImpressionTask(String url) {
        this.url = url;
    }

    void schedule(int delayMs, final ArrayList<WeakReference<View>> views, final float minVisibleRatio) {
        if (url == null || stopped || reported) return;
        // Removing the old runnable first keeps a repeated schedule from leaving two checks
        // queued.
        cancel();
        this.delayMs = delayMs;
        pending = new Runnable() {
            @Override
            public void run() {
                check(views, minVisibleRatio);
            }
        };
        handler.postDelayed(pending, delayMs);
    }

    /** Drops the pending run; a later schedule starts again. */
    void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
    }

    /** Runs a scheduled check again from its delay, unless stopped or reported. */
    void start() {
        // Needs an earlier schedule, since that is what supplies the runnable and the delay to
        // repost.
        if (pending == null || stopped || reported) return;
        cancel();
        handler.postDelayed(pending, delayMs);
    }

    /** Stops for good. */
    void stop() {
        stopped = true;
        cancel();
    }

    private void check(ArrayList<WeakReference<View>> views, float minVisibleRatio) {
        if (stopped || reported || sending) return;
        final ImpressionThrottle slot = ImpressionThrottle.ThrottleRegistry.getInstance().getSlot(Uri.parse(url).getHost());
        // An unseen view or a host still in backoff waits RECHECK_MS and checks again; the
        // runnable keeps the same views and ratio.
        if (!isVisible(views, minVisibleRatio) || !slot.isBackoffExpired()) {
            handler.postDelayed(pending, RECHECK_MS);
            return;
        }
        sending = true;
        HttpLoader.get(url, new HttpLoader.Callback() {
            @Override
            public void onResponse(int code, byte[] body) {
                sending = false;
                if (code >= 200 && code < 300) {
                    reported = true;
                    slot.reset();
                } else {
                    slot.recordFailure();
                    // A failure is recorded on the slot and the check repeats a second later
                    // unless stopped; the slot's backoff then decides whether it sends.
                    if (!stopped) handler.postDelayed(pending, RECHECK_MS);
                }
            }
        });
    }

    private static boolean isVisible(ArrayList<WeakReference<View>> views, float minVisibleRatio) {
        Rect rect = new Rect();
        for (WeakReference<View> ref : views) {
            View v = ref.get();
            // Views that are gone, hidden or zero-sized are skipped; a zero size would otherwise
            // pass the area test, since 0 >= ratio * 0.
            if (v == null || !v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) continue;
            // One view is enough. With ratio 0.5, a 100x200 view passes once at least 10000 of its
            // 20000 pixels are on screen.
            if (v.getGlobalVisibleRect(rect)
                    && (float) rect.width() * rect.height() >= minVisibleRatio * v.getWidth() * v.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
