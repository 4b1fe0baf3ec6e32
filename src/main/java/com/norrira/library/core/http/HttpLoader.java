/*
 * Runs each request on a shared, cached pool of daemon threads, with 10 s connect and read
 * timeouts and the common headers from HttpHeaders. The status and body go to a callback, which is
 * normally posted to the main thread. A request with a body is a POST of that body with its
 * content type; without one it is a plain GET. ClickResolver reuses the same executor and main
 * handler.
 */
package com.norrira.library.core.http;

import android.os.Handler;
import android.os.Looper;

import com.norrira.library.core.net.HttpHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's HTTP requests: run on a worker thread, answered on the main thread.
 */
public class HttpLoader {
    public static final String FORM = "application/x-www-form-urlencoded";
    public static final String JSON = "application/json; charset=utf-8";

    public interface Callback {
        /** code is the HTTP status, or -1 when no answer came; body may be null. */
        void onResponse(int code, byte[] body);
    }

    /**
     * Daemon threads let the process end without waiting for pending requests; the pool grows as
     * needed and reuses idle threads.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "norrira-http");
            t.setDaemon(true);
            return t;
        }
    });
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpLoader() {
    }

    public static void get(String url, Callback callback) {
        // Passing no body makes the request a GET.
        request(url, null, null, callback, true);
    }

    public static void post(String url, String contentType, byte[] body, Callback callback) {
        request(url, contentType, body, callback, true);
    }

    /** Like post, but the callback runs on the worker thread, as soon as the answer is in. */
    public static void postOffMain(String url, String contentType, byte[] body, Callback callback) {
        request(url, contentType, body, callback, false);
    }

    public static void postForm(String url, Map<String, String> params, Callback callback) {
        // The encoded form is pure ASCII, so getBytes gives the same bytes under any default
        // charset.
        post(url, FORM, encode(params).getBytes(), callback);
    }

    /** url-encoded "k=v&k=v" of the params, null values as empty. */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // e.g. a mapped to x y and b mapped to null give a=x+y&b=, with the pairs in the
                // map's iteration order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void request(final String url, final String contentType, final byte[] body, final Callback callback, final boolean onMain) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The code stays -1 when the connection or the write fails before any status
                // arrives.
                int code = -1;
                byte[] data = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    HttpHeaders.apply(c);
                    if (body != null) {
                        c.setRequestMethod("POST");
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", contentType);
                        OutputStream out = c.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    code = c.getResponseCode();
                    // A status of 400 or more reads the error stream instead; that stream may be
                    // null, in which case the body is null.
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    data = in != null ? readAll(in) : null;
                    c.disconnect();
                } catch (IOException | RuntimeException e) {
                    // Any I/O or runtime failure, even one after the status was read, reports -1
                    // and drops the body.
                    code = -1;
                }
                if (callback == null) return;
                // This is postOffMain's path: the callback runs right here on the worker thread.
                if (!onMain) {
                    callback.onResponse(code, data);
                    return;
                }
                final int fcode = code;
                final byte[] fdata = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(fcode, fdata);
                    }
                });
            }
        });
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read reports no more bytes, then closes the stream for the
        // caller.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
