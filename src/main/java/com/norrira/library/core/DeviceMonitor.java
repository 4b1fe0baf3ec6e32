/*
 * Tracks whether the active network is connected. The constructor reads it once and registers a
 * receiver that rereads it on every connectivity broadcast. The answer is kept in a volatile flag
 * that any thread can read.
 */
package com.norrira.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps up with the device's network connection.
 */
public class DeviceMonitor {
    private volatile boolean connected;

    public DeviceMonitor(Context context) {
        // The receiver is registered on the application context, so it is not bound to an
        // activity's lifetime.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        update(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update(app);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        connected = info != null && info.isConnected();
    }

    public boolean isConnected() {
        return connected;
    }
}
