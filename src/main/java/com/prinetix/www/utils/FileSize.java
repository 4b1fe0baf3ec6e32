/*
 * Formats a byte count with one decimal in K or M, e.g. 1536 gives "1.5K"; Locale.US keeps the dot
 * as separator.
 */
package com.prinetix.www.utils;

import java.util.Locale;

/**
 * Human readable file sizes, e.g. 512 -> "512B", 2048 -> "2.0K", 1572864 -> "1.5M".
 */
public class FileSize {

    public static String convertSizeToString(int bytes) {
        if (bytes < 1024) {
            // Negative counts print as "0B".
            return Math.max(bytes, 0) + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        } else {
            return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
        }
    }
}
