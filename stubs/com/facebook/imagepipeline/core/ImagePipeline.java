/*
 * Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipeline (the real one needs native memory code the
 * JVM host can't load). fetchEncodedImage fetches the URI's bytes for real on a background thread: http(s) from
 * the main disk cache or else over the network (then kept in that cache, keyed by the URI string), file:// and
 * plain paths from the file. A failure is reported to the subscribers' onFailure.
 */
package com.facebook.imagepipeline.core;

import android.net.Uri;
import android.util.Log;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskStorageCache;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.memory.ByteArrayPooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Executor;

/**
 * Unlike Fresco's pipeline, fetches here skip any memory cache and go straight to the main disk
 * cache or the source, and two requests for the same URI at once run as two separate fetches
 * rather than being merged.
 */
public class ImagePipeline {
    private static final String TAG = "ImagePipeline";
    private static final Executor FETCH_EXECUTOR = DefaultExecutorSupplier.newPool(4, "FrescoFetch");

    private final DiskStorageCache mMainDiskCache;
    /** Raised by clearDiskCaches, so a fetch begun before a clear does not fill the cache again after it. */
    private int mCacheGeneration;

    ImagePipeline(DiskStorageCache mainDiskCache) {
        mMainDiskCache = mainDiskCache;
    }

    public DataSource<CloseableReference<PooledByteBuffer>> fetchEncodedImage(final ImageRequest imageRequest,
                                                                             Object callerContext) {
        final EncodedImageDataSource dataSource = new EncodedImageDataSource();
        FETCH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = fetch(imageRequest.getSourceUri());
                    dataSource.deliver(CloseableReference.<PooledByteBuffer>of(new ByteArrayPooledByteBuffer(bytes)));
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "fetch failed: " + imageRequest.getSourceUri() + ": " + e);
                    dataSource.fail(e);
                }
            }
        });
        return dataSource;
    }

    public void clearDiskCaches() {
        synchronized (mMainDiskCache) {
            mCacheGeneration++;
            // Only the main disk cache is cleared; Fresco's clearDiskCaches also clears its
            // small-image disk cache.
            mMainDiskCache.clearAll();
        }
    }

    private byte[] fetch(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            CacheKey key = new SimpleCacheKey(uri.toString());
            int generation;
            synchronized (mMainDiskCache) {
                generation = mCacheGeneration;
            }
            BinaryResource cached = mMainDiskCache.getResource(key);
            if (cached != null) {
                try {
                    return cached.read();
                } catch (IOException e) {
                    Log.w(TAG, "cache entry unreadable, fetching again: " + uri);
                }
            }
            byte[] bytes = download(uri.toString());
            synchronized (mMainDiskCache) {
                try {
                    if (generation == mCacheGeneration) {
                        mMainDiskCache.insert(key, bytes);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "cannot write disk cache: " + e);
                }
            }
            return bytes;
        }
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null || path.isEmpty()) {
                throw new IOException("no path in " + uri);
            }
            return Files.readAllBytes(new File(path).toPath());
        }
        // Content, asset and resource URIs end up here as failures, whereas Fresco's pipeline can
        // fetch them.
        throw new IOException("unsupported uri: " + uri);
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Hands out a new reference on each getResult(), which the caller closes, as the real pipeline does. */
    private static class EncodedImageDataSource extends AbstractDataSource<CloseableReference<PooledByteBuffer>> {
        @Override
        public synchronized CloseableReference<PooledByteBuffer> getResult() {
            CloseableReference<PooledByteBuffer> result = super.getResult();
            return result == null ? null : result.clone();
        }

        @Override
        protected void closeResult(CloseableReference<PooledByteBuffer> result) {
            result.close();
        }

        void deliver(CloseableReference<PooledByteBuffer> result) {
            setResult(result);
        }

        void fail(Throwable t) {
            setFailure(t);
        }
    }
}
