/*
 * Downloads image bytes over HttpURLConnection with the SDK's shared headers applied, and treats
 * any status other than 200 as an IOException.
 */
package com.norrira.library.util.image.loader.download;

import android.content.Context;

import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.core.net.HttpHeaders;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches image bytes over HTTP with the given timeouts. */
public class NetworkImageDownloader {
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    /**
     * The context is not stored; only the two timeouts, in milliseconds, are kept.
     */
    public NetworkImageDownloader(Context context, int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public byte[] download(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(connectTimeoutMs);
            c.setReadTimeout(readTimeoutMs);
            HttpHeaders.apply(c);
            // Any other status, 204 and 206 included, fails with the code and url in the message.
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            }
            return HttpLoader.readAll(c.getInputStream());
        } finally {
            // disconnect runs only after readAll has consumed the whole stream, because the bytes
            // are returned from inside try.
            c.disconnect();
        }
    }
}
