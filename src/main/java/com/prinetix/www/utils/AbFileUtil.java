package com.prinetix.www.utils;

import java.text.DecimalFormat;

/**
 * File helpers.
 */
public class AbFileUtil {

    /**
     * A byte count as text in B, K, M or G, e.g. "1.25M".
     */
    public static String formetFileSize(long size) {
        // "#.00" always prints two decimals, using the default locale. Examples: 1310720 gives
        // "1.25M" and 1024 gives "1.00K".
        DecimalFormat df = new DecimalFormat("#.00");
        // Sizes below 1024, including negatives, print as bytes.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "M";
        }
        // 1024 * 1024 * 1024 still fits in int, so this divisor does not overflow.
        return df.format((double) size / (1024 * 1024 * 1024)) + "G";
    }
}
