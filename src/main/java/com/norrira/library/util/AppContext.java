package com.norrira.library.util;

import android.app.Application;

/**
 * The application the SDK was started with; null until NorriraManager.start ran in this process.
 */
public class AppContext {
    /**
     * Static, so it lives as long as the process and outlasts any activity.
     */
    public static Application application;
}
