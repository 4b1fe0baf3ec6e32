/*
 * Stand-in for Fresco's com.facebook.cache.disk.DiskStorageCache: the image pipeline's main disk cache, one file
 * per entry in a directory under the app's cache dir, named by the SHA-1 of the key's string.
 */
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskStorageCache {
    private static final String CONTENT_FILE_EXTENSION = ".cnt";
    private static final String TEMP_FILE_EXTENSION = ".tmp";

    private final File mDirectory;

    public DiskStorageCache(File directory) {
        mDirectory = directory;
    }

    /** The cached entry for the key, or null when it is not cached. */
    public BinaryResource getResource(CacheKey key) {
        File file = contentFile(key);
        return file.isFile() ? new FileBinaryResource(file) : null;
    }

    /** Stores the bytes under the key (written to a temporary file, then renamed into place). */
    public BinaryResource insert(CacheKey key, byte[] bytes) throws IOException {
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs() && !mDirectory.isDirectory()) {
            throw new IOException("cannot create cache directory " + mDirectory);
        }
        File target = contentFile(key);
        File temp = File.createTempFile(target.getName(), TEMP_FILE_EXTENSION, mDirectory);
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            if (!temp.renameTo(target)) {
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot commit cache entry " + target);
                }
            }
        } finally {
            temp.delete();
        }
        return new FileBinaryResource(target);
    }

    /** Total bytes the cache holds on disk. */
    public long getSize() {
        long size = 0;
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    size += f.length();
                }
            }
        }
        return size;
    }

    public void clearAll() {
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File contentFile(CacheKey key) {
        return new File(mDirectory, sha1(key.toString()) + CONTENT_FILE_EXTENSION);
    }

    private static String sha1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
