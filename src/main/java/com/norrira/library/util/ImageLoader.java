package com.norrira.library.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * The ad images: loaded through the configured image loader, answered on the main thread, always
 * (null when there is no url or the load failed).
 */
public class ImageLoader {
    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The url to load. A positive cacheTimeFilter (seconds) adds the current time window to the url,
     * so a cached copy is used for at most that long.
     */
    public static String buildUrl(String url, int cacheTimeFilter) {
        // A zero or negative filter leaves the url unchanged. Example: filter 60 gives millis /
        // 60000, the same for a whole minute, so the url changes once a minute.
        if (url == null || cacheTimeFilter <= 0) return url;
        long window = System.currentTimeMillis() / (cacheTimeFilter * 1000L);
        return url + (url.contains("?") ? "&" : "?") + "_t=" + window;
    }

    public static void load(final String url, final Callback callback) {
        final com.norrira.library.util.image.loader.ImageLoader loader =
                com.norrira.library.util.image.loader.ImageLoader.getInstance();
        // Before init, or without a url, the callback still comes, posted later rather than run
        // inside this call.
        if (url == null || !loader.isInited()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(null);
                }
            });
            return;
        }
        // loadSync blocks, so it runs on the loader's pool; only the result is posted back.
        loader.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loader.loadSync(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(bitmap);
                    }
                });
            }
        });
    }
}
