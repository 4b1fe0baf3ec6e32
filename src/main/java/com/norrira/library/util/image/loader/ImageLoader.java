/*
 * Process-wide singleton that must receive a config through init before submit or loadSync is
 * used; isInited reports whether that has happened. Work runs on a pool whose size and queue order
 * come from the config. loadSync checks the memory LRU first, then a file in the disk cache
 * directory named by the config's generator, and then downloads and stores the bytes. The result
 * is decoded and kept in memory.
 */
package com.norrira.library.util.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norrira.library.util.image.loader.option.QueueOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images: memory cache, then disk cache, then the network, on its own thread pool.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private ImageLoaderConfig config;
    private ThreadPoolExecutor executor;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    public synchronized void init(ImageLoaderConfig config) {
        this.config = config;
        // LIFO is made by overriding offer, the method ThreadPoolExecutor uses to queue tasks, so
        // the newest waiting task goes to the head and runs first.
        final boolean lifo = config.order == QueueOrder.LIFO;
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                return lifo ? offerFirst(r) : offerLast(r);
            }
        };
        // Calling init again replaces the pool; the old pool finishes tasks it already queued but
        // accepts no new ones.
        if (executor != null) executor.shutdown();
        executor = new ThreadPoolExecutor(config.threadPoolSize, config.threadPoolSize, 30, TimeUnit.SECONDS, queue);
        // Idle threads, core ones included, exit after 30 seconds, so an unused loader keeps no
        // threads alive.
        executor.allowCoreThreadTimeOut(true);
    }

    public synchronized boolean isInited() {
        return config != null;
    }

    /** Runs the load on the pool; the callback runs there too. */
    public synchronized void submit(Runnable load) {
        executor.execute(load);
    }

    /** Blocking: the decoded image at url, or null. */
    public Bitmap loadSync(String url) {
        // A memory hit skips disk and network; memory entries are keyed by the plain url.
        Bitmap bitmap = config.memoryCache.get(url);
        if (bitmap != null) return bitmap;
        File file = new File(config.diskCacheDir, config.fileNameGenerator.generate(url));
        try {
            byte[] data;
            if (file.isFile()) {
                data = readFile(file);
            } else {
                data = config.downloader.download(url);
                // Downloaded bytes are written before decoding, so the file is kept even when it
                // is not a decodable image.
                writeFile(file, data);
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            if (config.logging) Log.w("NorriraLib", "image " + url + " failed: " + e);
            return null;
        }
        // A failed decode is not cached in memory, so the next call tries again from the disk
        // file.
        if (bitmap != null) config.memoryCache.put(url, bitmap);
        return bitmap;
    }

    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) f.length()];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    private void writeFile(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        trimDiskCache(dir);
    }

    /** Deletes the oldest files while the cache is over its size. */
    private synchronized void trimDiskCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Files go oldest-modified first; e.g. with a 20 MB limit and 21 MB stored, files are
        // deleted until the total is at most 20 MB, which may include the file just written.
        for (int i = 0; i < files.length && total > config.diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
