package com.norrira.library.util;

import android.util.Base64;

/**
 * Turns message bytes into text that can be kept in JSON (Base64) and back.
 */
public class ByteConverter {
    public static byte[] toBytes(String text) {
        if (text == null) {
            return null;
        }
        try {
            // NO_WRAP writes no line breaks, so the text fits one JSON string. Malformed Base64
            // gives null, not an exception.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String toText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
