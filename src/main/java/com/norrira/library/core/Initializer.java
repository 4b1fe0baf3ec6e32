/*
 * Gets the SDK a token, with one request shared by every caller. With a kept token and no force,
 * the listener is answered true on the main thread. Otherwise listeners wait in a list, and only
 * the first starts the POST. Its answer keeps the token in the Session when it has a token id,
 * clears the list under the lock and answers each waiting listener on the main thread with the
 * same result.
 */
package com.norrira.library.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.norrira.library.config.AdConfig;
import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.StringUtils;
import com.norrira.library.util.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets the SDK its token from the ad server (once; a kept token is used as is unless forced) and
 * keeps it in the Session. Listeners are answered once each, on the main thread.
 */
public class Initializer {
    public interface Listener {
        void onInitialized(boolean complete);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ArrayList<Listener> waiting = new ArrayList<>();
    private static boolean running = false;

    public static void init(Application app, boolean force, final Listener listener) {
        final Token kept = Session.get().getToken();
        // A kept token whose id is empty counts as none.
        if (!force && kept != null && !StringUtils.isEmpty(kept.getTokenidFromNorriraToken())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitialized(true);
                }
            });
            return;
        }
        synchronized (waiting) {
            waiting.add(listener);
            // A request is already out, and its result answers this listener too.
            if (running) return;
            running = true;
        }
        Map<String, String> params = new LinkedHashMap<>();
        // AppInfo and DeviceInfo must be initialized before this point, since both getters are
        // used unchecked.
        params.put("appkey", AppInfo.get().getAppKey());
        params.put("secret", AppInfo.get().getAppSecret());
        params.put("package", app.getPackageName());
        params.put("device", DeviceInfo.get().getModel());
        // The token is kept as soon as it arrives (on the worker thread); only the listeners are
        // answered on the main thread.
        HttpLoader.postOffMain(AdConfig.getBaseUrl() + "/token", HttpLoader.FORM, HttpLoader.encode(params).getBytes(), new HttpLoader.Callback() {
            @Override
            public void onResponse(int code, byte[] body) {
                boolean ok = false;
                if (code == 200) {
                    Token token = new Token();
                    token.setNorriraTokenBytes(body);
                    if (!StringUtils.isEmpty(token.getTokenidFromNorriraToken())) {
                        token.active = 1;
                        // Counts submissions: a kept token with submitCount 2 gives 3, and a first
                        // token gives 1.
                        token.submitCount = kept != null ? kept.submitCount + 1 : 1;
                        token.submitDate = TimeUtils.format(TimeUtils.now());
                        Session.get().setToken(token);
                        ok = true;
                    }
                }
                final boolean complete = ok;
                final ArrayList<Listener> answered;
                // The list is copied and cleared under the lock, so a caller arriving after this
                // starts a new request instead of being dropped.
                synchronized (waiting) {
                    running = false;
                    answered = new ArrayList<>(waiting);
                    waiting.clear();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener l : answered) {
                            l.onInitialized(complete);
                        }
                    }
                });
            }
        });
    }
}
