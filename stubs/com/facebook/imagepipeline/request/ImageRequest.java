/*
 * Stand-in for Fresco's com.facebook.imagepipeline.request.ImageRequest: what to fetch. Built by
 * ImageRequestBuilder.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri mSourceUri;
    private final boolean mProgressiveRenderingEnabled;
    private final boolean mAutoRotateEnabled;

    ImageRequest(ImageRequestBuilder builder) {
        mSourceUri = builder.mSourceUri;
        mProgressiveRenderingEnabled = builder.mProgressiveRenderingEnabled;
        mAutoRotateEnabled = builder.mAutoRotateEnabled;
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }

    @Override
    public String toString() {
        return "ImageRequest{uri=" + mSourceUri + ", progressive=" + mProgressiveRenderingEnabled
                + ", autoRotate=" + mAutoRotateEnabled + "}";
    }
}
