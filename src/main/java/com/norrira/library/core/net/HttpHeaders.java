/*
 * Keeps one process-wide, insertion-ordered map of request headers; setHeader replaces any earlier
 * value for a name, and apply copies every entry onto a connection before it connects.
 */
package com.norrira.library.core.net;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers added to every request the SDK makes.
 */
public class HttpHeaders {
    private static final Map<String, String> headers = new LinkedHashMap<>();

    public static synchronized void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public static synchronized void apply(HttpURLConnection connection) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
    }
}
