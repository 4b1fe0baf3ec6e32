/*
 * Holds the settings the image loader reads, built through Builder. build fills every unset value
 * through setDefaults, applies a positive memory cache size to the chosen cache, and fixes the
 * disk directory as a subfolder of the context's cache dir. The fields are final and
 * package-private, so the loader reads them directly.
 */
package com.norrira.library.util.image.loader;

import android.content.Context;

import com.norrira.library.util.image.cache.key.hash.Md5FileNameGenerator;
import com.norrira.library.util.image.cache.store.policy.LruMemoryCache;
import com.norrira.library.util.image.loader.download.NetworkImageDownloader;
import com.norrira.library.util.image.loader.option.QueueOrder;

import java.io.File;

public class ImageLoaderConfig {
    final int threadPoolSize;
    final LruMemoryCache memoryCache;
    final int diskCacheSize;
    final File diskCacheDir;
    final Md5FileNameGenerator fileNameGenerator;
    final QueueOrder order;
    final NetworkImageDownloader downloader;
    final boolean logging;

    private ImageLoaderConfig(Builder b) {
        threadPoolSize = b.threadPoolSize;
        memoryCache = b.memoryCache;
        diskCacheSize = b.diskCacheSize;
        // The folder is only named here; the loader creates it when it first writes a file.
        diskCacheDir = new File(b.context.getCacheDir(), "norrira_images");
        fileNameGenerator = b.fileNameGenerator;
        order = b.order;
        downloader = b.downloader;
        logging = b.logging;
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 0;
        private LruMemoryCache memoryCache;
        private int memoryCacheSize = 0;
        private int diskCacheSize = 0;
        private Md5FileNameGenerator fileNameGenerator;
        private QueueOrder order;
        private NetworkImageDownloader downloader;
        private boolean logging = false;

        public Builder(Context context) {
            // Holding the application context, when there is one, keeps the builder and the
            // default downloader from retaining an activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setThreadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        /** Fills what has not been set (3 threads, 2 MB memory, 20 MB disk, FIFO, 5 s timeouts). */
        public Builder setDefaults() {
            // Zero or negative sizes count as unset, so setThreadPoolSize(0) or
            // setDiskCacheSize(-1) end up with the defaults.
            if (threadPoolSize <= 0) threadPoolSize = 3;
            if (memoryCache == null) memoryCache = new LruMemoryCache();
            if (diskCacheSize <= 0) diskCacheSize = 20 * 1024 * 1024;
            if (fileNameGenerator == null) fileNameGenerator = new Md5FileNameGenerator();
            if (order == null) order = QueueOrder.FIFO;
            if (downloader == null) downloader = new NetworkImageDownloader(context, 5000, 5000);
            return this;
        }

        public Builder setMemoryCache(LruMemoryCache cache) {
            memoryCache = cache;
            return this;
        }

        public Builder setDiskCacheSize(int bytes) {
            diskCacheSize = bytes;
            return this;
        }

        /**
         * Kept apart from the cache and applied in build to whichever cache is set, the default
         * one included; 0 keeps that cache's own limit.
         */
        public Builder setMemoryCacheSize(int bytes) {
            memoryCacheSize = bytes;
            return this;
        }

        public Builder setDiskCacheFileNameGenerator(Md5FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder setTasksProcessingOrder(QueueOrder queueOrder) {
            order = queueOrder;
            return this;
        }

        public Builder setImageDownloader(NetworkImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        public Builder enableLogging() {
            logging = true;
            return this;
        }

        public ImageLoaderConfig build() {
            setDefaults();
            // The resize runs after setDefaults so a cache exists. With setMemoryCacheSize(4 MB),
            // the default 2 MB LRU grows to 4 MB, and a cache passed to setMemoryCache is itself
            // resized.
            if (memoryCacheSize > 0) memoryCache.resize(memoryCacheSize);
            return new ImageLoaderConfig(this);
        }
    }
}
