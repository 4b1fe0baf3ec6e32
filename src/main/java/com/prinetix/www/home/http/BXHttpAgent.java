/*
 * Sends form-encoded POSTs through one shared OkHttpClient and returns each result to a
 * JsonResponseHandler on the main thread. init must set baseUrl first. post builds the body from
 * the map and enqueues the call. On a reply it reads the status, headers and the whole body on the
 * network thread, then posts them to the main looper. Network failures go through sendFailure
 * instead.
 */
package com.prinetix.www.home.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prinetix.www.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.util.Map;

/**
 * 爆笑姐夫接口：以表单 POST 到 jiefu_base_url + 相对路径，回调在主线程
 */
public class BXHttpAgent {

    /**
     * One client is shared by every call, so OkHttp can reuse its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init runs; post prefixes every relative path with it.
     */
    private static String baseUrl;

    /**
     * 读取设置 jiefu_base_url，须在第一次 post 之前调用
     */
    public static void init(Context context) {
        // The application context is used to read the setting, so no activity is held.
        baseUrl = context.getApplicationContext().getString(R.string.jiefu_base_url);
    }

    public static <T> void post(String relativePath, Map<String, String> params, final JsonResponseHandler<T> responseHandler) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        // Fields are added in the map's iteration order; the LinkedHashMaps from HttpParams keep
        // insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(baseUrl + relativePath).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure is handed over on the main thread, like successful replies.
                        responseHandler.sendFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int statusCode = response.code();
                // Converted to Apache Header objects because the handler's callbacks take that
                // type.
                final Header[] headers = toHeaders(response.headers());
                // string() reads the whole body and blocks, so it runs here on OkHttp's thread and
                // not on the main thread.
                final String rawJson = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.sendResponse(statusCode, headers, rawJson);
                    }
                });
            }
        });
    }

    private static Header[] toHeaders(Headers headers) {
        Header[] result = new Header[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            result[i] = new BasicHeader(headers.name(i), headers.value(i));
        }
        return result;
    }
}
