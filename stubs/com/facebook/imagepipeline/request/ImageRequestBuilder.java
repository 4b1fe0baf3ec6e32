/*
 * Stand-in for Fresco's com.facebook.imagepipeline.request.ImageRequestBuilder. Only the members the app calls.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    final Uri mSourceUri;

    private ImageRequestBuilder(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("source uri");
        }
        mSourceUri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Ignored: the stand-in pipeline hands out the finished bytes, never partial ones. */
    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        return this;
    }

    /** Ignored: the encoded bytes are handed out as fetched. */
    public ImageRequestBuilder setAutoRotateEnabled(boolean enabled) {
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
