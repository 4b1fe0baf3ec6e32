package com.prinetix.www.app;

import android.app.Application;

/**
 * The app's Application: starts what the code expects to be running.
 */
public class GifApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
