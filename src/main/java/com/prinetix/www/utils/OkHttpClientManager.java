/*
 * Lazily created singleton around one OkHttpClient that runs GETs and file downloads
 * asynchronously and reports back through ResultCallback. Each call goes onBefore, then (for
 * downloads) update calls, then onResponse or onError, with onAfter last. onBefore runs inline
 * when called on the main thread, and each later callback is posted to the main looper. The JSON
 * target type is the callback subclass's generic argument, captured in ResultCallback's
 * constructor.
 */
package com.prinetix.www.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 封装：异步 GET（fastjson 解析为回调的泛型类型）与文件下载。
 * 所有回调都在主线程执行。
 */
public class OkHttpClientManager {

    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient;
    private final DownloadDelegate mDownloadDelegate = new DownloadDelegate();

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Connecting times out after 15 s and each read after 30 s; a timeout reaches the callback
        // as onError.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * synchronized, so two threads asking at once cannot create two clients.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public static DownloadDelegate getDownloadDelegate() {
        return getInstance().mDownloadDelegate;
    }

    /**
     * 异步 GET 请求，响应体按回调的泛型类型解析
     */
    public static <T> void getAsyn(String url, ResultCallback<T> callback) {
        getInstance().doGet(url, callback);
    }

    private <T> void doGet(String url, final ResultCallback<T> callback) {
        final Request request = new Request.Builder().url(url).build();
        deliverBefore(request, callback);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverFailure(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an exception, so it reaches onError like
                        // a network failure.
                        throw new IOException("HTTP " + response.code() + " " + request.urlString());
                    }
                    String body = response.body().string();
                    Object result;
                    // A ResultCallback<String> gets the raw body; any other type goes through
                    // fastjson, whose parse errors also end in onError.
                    if (callback.mType == String.class) {
                        result = body;
                    } else {
                        result = JSON.parseObject(body, callback.mType);
                    }
                    deliverSuccess(result, callback);
                } catch (Exception e) {
                    deliverFailure(request, e, callback);
                } finally {
                    // The body is closed whether parsing succeeded or not.
                    closeQuietly(response.body());
                }
            }
        });
    }

    /**
     * 返回 url 或路径的最后一段
     */
    public static String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1);
    }

    /**
     * 返回不带后缀的文件名
     */
    public static String getFileNameWithoutSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf(".");
        // Only the last dot counts: "c.tar.gz" gives "c.tar", and "README" stays as it is.
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so onBefore happens before the call returns; from other
        // threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread, so result callbacks run after the caller's current
     * work.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void deliverBefore(final Request request, final ResultCallback<?> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
            }
        });
    }

    private static void deliverFailure(final Request request, final Exception e, final ResultCallback<?> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // onAfter runs right after onError, in the same main-thread task.
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliverSuccess(final Object result, final ResultCallback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // The cast is unchecked; it relies on mType matching T, which the constructor's
                // capture provides.
                callback.onResponse((T) result);
                callback.onAfter();
            }
        });
    }

    /**
     * 文件下载
     */
    public class DownloadDelegate {

        /**
         * 下载 url 到 destDir/getFileName(url)，成功时回调文件的绝对路径，进度通过 update 回调
         */
        public void downloadAsyn(final String url, final String destDir, final ResultCallback<String> callback) {
            final Request request = new Request.Builder().url(url).build();
            deliverBefore(request, callback);
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    deliverFailure(req, e, callback);
                }

                @Override
                public void onResponse(Response response) {
                    File dir = new File(destDir);
                    // The name is the URL's last segment, so an existing file of that name is
                    // overwritten.
                    File file = new File(dir, getFileName(url));
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + url);
                        }
                        // mkdirs is only checked when the folder is missing, because it returns
                        // false for a folder that already exists.
                        if (!dir.exists() && !dir.mkdirs()) {
                            throw new IOException("can not create " + dir);
                        }
                        // contentLength is -1 when the server sends no length, and progress then
                        // carries a total of -1.
                        final long total = response.body().contentLength();
                        is = response.body().byteStream();
                        os = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        long read = 0;
                        int len;
                        int lastPercent = -1;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            read += len;
                            // Progress is posted only when the whole percent changes, so at most
                            // 101 posts (0 through 100) whatever the chunk count. With an unknown
                            // length, every chunk is reported.
                            int percent = total > 0 ? (int) (read * 100 / total) : -1;
                            if (percent != lastPercent || total <= 0) {
                                lastPercent = percent;
                                deliverProgress(read, total, false, callback);
                            }
                        }
                        os.flush();
                        // A final update with done=true is posted before onResponse, and both run
                        // in that order.
                        deliverProgress(read, total, true, callback);
                        os.close();
                        // Nulling os after close makes the finally block skip it.
                        os = null;
                        deliverSuccess(file.getAbsolutePath(), callback);
                    } catch (Exception e) {
                        closeQuietly(os);
                        // Closes the stream first, then deletes the partial file before reporting
                        // the error.
                        file.delete();
                        deliverFailure(request, e, callback);
                    } finally {
                        closeQuietly(is);
                        closeQuietly(os);
                        closeQuietly(response.body());
                    }
                }
            });
        }
    }

    private static void deliverProgress(final long bytesRead, final long contentLength, final boolean done, final ResultCallback<?> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.update(bytesRead, contentLength, done);
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 请求回调，泛型参数为响应体解析后的类型
     */
    public static abstract class ResultCallback<T> {

        /**
         * The type of T, or String.class when it cannot be found; doGet and the cast in
         * deliverSuccess rely on it.
         */
        Type mType;

        public ResultCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        /**
         * Reads the generic argument of the direct superclass, so new
         * ResultCallback<AdvertiseResponse>() {...} gives AdvertiseResponse. A raw subclass, or
         * one whose direct superclass is not parameterized, gets String.class.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                return String.class;
            }
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        /**
         * onBefore, onAfter and update have empty defaults, so subclasses override only what they
         * need; only downloads call update.
         */
        public void onBefore(Request request) {
        }

        public void onAfter() {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        /**
         * 下载进度
         */
        public void update(long bytesRead, long contentLength, boolean done) {
        }
    }
}
