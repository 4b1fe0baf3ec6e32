/*
 * Stand-in for Fresco's com.facebook.imagepipeline.request.ImageRequest: what to fetch. Built by
 * ImageRequestBuilder.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri mSourceUri;

    ImageRequest(ImageRequestBuilder builder) {
        mSourceUri = builder.mSourceUri;
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }
}
