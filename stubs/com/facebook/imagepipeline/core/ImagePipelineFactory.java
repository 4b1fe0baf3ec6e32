/*
 * Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipelineFactory: holds the pipeline and its main
 * disk cache (directory "image_manager_disk_cache" under the app's cache dir, as the real default).
 */
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.DiskStorageCache;

import java.io.File;

public class ImagePipelineFactory {
    private static volatile ImagePipelineFactory sInstance;

    private final DiskStorageCache mMainDiskStorageCache;
    private final ImagePipeline mImagePipeline;

    private ImagePipelineFactory(Context context) {
        mMainDiskStorageCache = new DiskStorageCache(new File(context.getApplicationContext().getCacheDir(),
                "image_manager_disk_cache"));
        mImagePipeline = new ImagePipeline(mMainDiskStorageCache);
    }

    /** Sets up the factory for this context; a later call replaces the earlier one. */
    public static void initialize(Context context) {
        sInstance = new ImagePipelineFactory(context);
    }

    public static ImagePipelineFactory getInstance() {
        ImagePipelineFactory instance = sInstance;
        if (instance == null) {
            throw new NullPointerException("ImagePipelineFactory was not initialized!");
        }
        return instance;
    }

    public static boolean hasBeenInitialized() {
        return sInstance != null;
    }

    public ImagePipeline getImagePipeline() {
        return mImagePipeline;
    }

    public DiskStorageCache getMainDiskStorageCache() {
        return mMainDiskStorageCache;
    }
}
