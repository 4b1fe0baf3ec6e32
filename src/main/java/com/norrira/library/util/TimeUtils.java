package com.norrira.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /** Whole units (unitMs long each) since the date; computed in long. */
    public static long elapsedSince(Date date, int unitMs) {
        // Truncates toward zero, and a future date gives a negative count. Example: 90000 ms with
        // unitMs 60000 gives 1. unitMs must not be 0.
        return (now().getTime() - date.getTime()) / unitMs;
    }

    public static String format(Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
        // device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
