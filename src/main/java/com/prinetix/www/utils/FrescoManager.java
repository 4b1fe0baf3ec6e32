/*
 * Thin helpers over Fresco: set a URL on a SimpleDraweeView, or look up an image's file in the
 * main disk cache.
 */
package com.prinetix.www.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Fresco 图片显示与缓存
 */
public class FrescoManager {

    public static void displayImage(String url, SimpleDraweeView view) {
        // A null url returns early, leaving whatever the view already shows.
        if (url == null) {
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * 显示图片；lowResUrl、width、height 不用
     */
    public static void displayImage(Context context, String url, String lowResUrl, SimpleDraweeView view, int width, int height) {
        if (url == null) {
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * 磁盘缓存中的图片文件，没有缓存时返回 null
     */
    public static File getCachedImageOnDisk(Uri uri) {
        // The cache key is the URI string, so only entries stored under that exact key match. The
        // resource is cast to FileBinaryResource to reach its File.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory()
                .getMainDiskStorageCache().getResource(new SimpleCacheKey(uri.toString()));
        return resource == null ? null : resource.getFile();
    }
}
