/*
 * Gives ContextHolder the application context, falling back to the Application itself when that is
 * null.
 */
package com.norrira.library.app;

import android.app.Application;

import com.norrira.library.util.ContextHolder;

public class AppHelper {
    public static void setApplication(Application application) {
        ContextHolder.context = application.getApplicationContext() != null
                ? application.getApplicationContext() : application;
    }
}
