/*
 * Follows a click url's redirects one hop at a time on HttpLoader's worker pool. The final url, or
 * null, is handed back on the main thread through the callback.
 */
package com.norrira.library.core.http;

import com.norrira.library.core.net.HttpHeaders;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a click url's redirects to the page or file it lands on, without fetching that target.
 */
public class ClickResolver {
    private static final int MAX_REDIRECTS = 5;

    public interface Callback {
        /** The landing url, or null when it could not be resolved. */
        void onResolved(String url);
    }

    public static void resolve(final String url, final Callback callback) {
        HttpLoader.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String landing = follow(url);
                HttpLoader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResolved(landing);
                    }
                });
            }
        });
    }

    private static String follow(String url) {
        if (url == null) return null;
        try {
            // Makes up to six requests, the first plus five redirects; a chain that is still
            // redirecting after that yields null.
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are followed by hand here so that each Location can be read and
                // resolved.
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                HttpHeaders.apply(c);
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                c.disconnect();
                if (code >= 300 && code < 400 && location != null) {
                    // A relative Location is resolved against the current url, so a value such as
                    // /b keeps the current scheme and host.
                    url = new URL(new URL(url), location).toString();
                } else {
                    // Only a 2xx answer counts as landed; 4xx, 5xx, and 3xx without a Location
                    // give null.
                    return code >= 200 && code < 300 ? url : null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
