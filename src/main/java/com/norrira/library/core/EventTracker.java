/*
 * Counts resumed activities to tell when the app leaves the foreground. A pause posts a check for
 * one second later, and a resume within that second cancels it, so moving between activities does
 * not end the stay. Ending a stay appends events to the Session's kept list, and report sends
 * every valid kept event as JSON. A static flag under the class lock allows one report in flight
 * per process.
 */
package com.norrira.library.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.norrira.library.config.AdConfig;
import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.models.store.Event;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.TimeUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Times the app's stays in the foreground. Each stay becomes an Event in the bucket of its length,
 * followed by a BACKGROUND event (or TERMINATE when the tracker stops). Events are kept in the
 * Session until the ad server has taken them.
 */
public class EventTracker implements AppLifeCycleObserver, Application.ActivityLifecycleCallbacks {
    /** How long no activity may be resumed before the app counts as in the background. */
    private static final int BACKGROUND_DELAY_MS = 1000;

    private final Application app;
    private final String appKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Resumes minus pauses, never below zero; staying at zero for a second means background.
     */
    private int resumed = 0;
    private boolean foreground = false;
    private long foregroundStart;
    private String foregroundBeginAt;
    /** One report at a time in the process: the kept events are shared by every tracker. */
    private static boolean reporting = false;
    private final Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            // A resume in between makes resumed nonzero and also removes this runnable.
            if (resumed == 0 && foreground) onBackground();
        }
    };

    public EventTracker(Application app, String appKey) {
        this.app = app;
        this.appKey = appKey;
    }

    /** Starts tracking; the app is taken to be in the foreground now (it is being started). */
    public void start() {
        app.registerActivityLifecycleCallbacks(this);
        onForeground();
        report();
    }

    public void stop() {
        app.unregisterActivityLifecycleCallbacks(this);
        handler.removeCallbacks(backgroundCheck);
        // Ends any open stay; with none open, only a TERMINATE event with 0 seconds is kept.
        endForeground(Event.EventType_TERMINATE);
    }

    @Override
    public void onForeground() {
        // Another resume during the same stay keeps the first start time.
        if (foreground) return;
        foreground = true;
        foregroundStart = SystemClock.elapsedRealtime();
        foregroundBeginAt = TimeUtils.format(TimeUtils.now());
    }

    @Override
    public void onBackground() {
        endForeground(Event.EventType_BACKGROUND);
    }

    private void endForeground(int type) {
        int seconds = 0;
        // The read, add and write of the kept list happen under the class lock, so a report's
        // removal cannot interleave with them and lose events.
        synchronized (EventTracker.class) {
            List<Event> events = Session.get().getPendingEvents();
            if (foreground) {
                foreground = false;
                // Whole seconds rounded down: a stay of 9999 ms gives 9, which bucketOf puts in
                // 3_10.
                seconds = (int) ((SystemClock.elapsedRealtime() - foregroundStart) / 1000);
                events.add(newEvent(bucketOf(seconds), seconds));
            }
            // The closing event carries the stay's seconds, or 0 when no stay was open.
            events.add(newEvent(type, seconds));
            Session.get().setPendingEvents(events);
        }
        report();
    }

    /** The foreground bucket a stay of this many seconds falls in. */
    public static int bucketOf(int seconds) {
        // Each bound is exclusive: exactly 3 seconds falls in 3_10, and 1800 or more in
        // 1800_FOREVER.
        if (seconds < 3) return Event.EventType_FOREGROUND_1_3;
        if (seconds < 10) return Event.EventType_FOREGROUND_3_10;
        if (seconds < 30) return Event.EventType_FOREGROUND_10_30;
        if (seconds < 60) return Event.EventType_FOREGROUND_30_60;
        if (seconds < 180) return Event.EventType_FOREGROUND_60_180;
        if (seconds < 600) return Event.EventType_FOREGROUND_180_600;
        if (seconds < 1800) return Event.EventType_FOREGROUND_600_1800;
        return Event.EventType_FOREGROUND_1800_FOREVER;
    }

    private Event newEvent(int type, int seconds) {
        Token token = Session.get().getToken();
        Event e = new Event();
        e.primaryId = UUID.randomUUID().toString();
        e.updateAt = TimeUtils.format(TimeUtils.now());
        e.foregroundBeginAt = foregroundBeginAt;
        e.foregroundDuration = seconds;
        e.userIdentifier = token != null ? token.getDamidFromNorriraToken() : "";
        e.session = Session.get().getSessionId();
        e.appid = appKey;
        e.eventType = type;
        e.count = 1;
        e.reportStatus = Event.STATUS_NOT_REPORTED;
        return e;
    }

    /** Sends the valid kept events; those the server took are dropped from the Session. */
    private void report() {
        synchronized (EventTracker.class) {
            // If a report is already out, this returns at once; that report's answer starts
            // another when events are left.
            if (reporting) return;
            reporting = true;
        }
        List<Event> events = Session.get().getPendingEvents();
        final List<Event> sent = new ArrayList<>();
        for (Event e : events) {
            if (e.isValid()) {
                // Only the loaded copies are marked; the list is not written back, so the stored
                // events keep their earlier status.
                e.reportStatus = Event.STATUS_REPORTING;
                sent.add(e);
            }
        }
        if (sent.isEmpty()) {
            synchronized (EventTracker.class) {
                reporting = false;
            }
            return;
        }
        byte[] body = JSON.toJSONString(sent).getBytes(Charset.forName("UTF-8"));
        HttpLoader.postOffMain(AdConfig.getBaseUrl() + "/events", HttpLoader.JSON, body, new HttpLoader.Callback() {
            @Override
            public void onResponse(int code, byte[] data) {
                List<Event> left;
                synchronized (EventTracker.class) {
                    reporting = false;
                    // On a failed answer the flag is cleared but the events stay kept for the next
                    // report.
                    if (code < 200 || code >= 300) return;
                    Set<String> ids = new HashSet<>();
                    for (Event e : sent) ids.add(e.primaryId);
                    left = new ArrayList<>();
                    // Removes by primaryId from a fresh read, so events added while the request
                    // was out are kept.
                    for (Event e : Session.get().getPendingEvents()) {
                        if (!ids.contains(e.primaryId)) left.add(e);
                    }
                    Session.get().setPendingEvents(left);
                }
                // Events added meanwhile go out at once; this runs outside the lock because report
                // takes it itself.
                if (!left.isEmpty()) report();
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        handler.removeCallbacks(backgroundCheck);
        onForeground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clamped at zero, so a pause with no counted resume cannot drive the count negative.
        resumed = Math.max(0, resumed - 1);
        handler.removeCallbacks(backgroundCheck);
        // Restarting the delay lets only the last pause in a burst decide.
        handler.postDelayed(backgroundCheck, BACKGROUND_DELAY_MS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
