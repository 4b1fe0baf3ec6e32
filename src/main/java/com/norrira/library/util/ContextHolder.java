package com.norrira.library.util;

import android.content.Context;

/**
 * The application context for work that outlives the screen that started it (e.g. installing a
 * downloaded app). Set by AppHelper.setApplication.
 */
public class ContextHolder {
    /**
     * Static field that outlives every activity; keep only an application context here.
     */
    public static Context context;
}
