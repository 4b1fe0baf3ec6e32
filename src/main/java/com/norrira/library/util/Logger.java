/*
 * Writes messages to android.util.Log under LogConfig's tag. Messages below LogConfig.level are
 * dropped, and when depth is positive the calling file and line are prefixed.
 */
package com.norrira.library.util;

import android.util.Log;

public class Logger {
    public static void error(String message) {
        write(Log.ERROR, message);
    }

    private static void write(int priority, String message) {
        // Android priorities rise from VERBOSE to ASSERT, so under the default WARN level an ERROR
        // message passes.
        if (priority < LogConfig.level) {
            return;
        }
        if (LogConfig.depth > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // trace[0] is write, trace[1] error, trace[2] the caller
            if (trace.length > 2) {
                message = "(" + trace[2].getFileName() + ":" + trace[2].getLineNumber() + ") " + message;
            }
        }
        Log.println(priority, LogConfig.tag, message);
    }
}
