/*
 * Stand-in for Fresco's com.facebook.drawee.backends.pipeline.Fresco (the real image pipeline needs Android native
 * memory code that the JVM host can't load). initialize(Context) sets up the stand-in pipeline; like the real one,
 * getImagePipeline()/getImagePipelineFactory() throw NullPointerException before it.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class Fresco {
    private Fresco() {
    }

    /**
     * Sets up only the pipeline; Fresco also initialises drawee.
     */
    public static void initialize(Context context) {
        ImagePipelineFactory.initialize(context);
    }

    public static boolean hasBeenInitialized() {
        return ImagePipelineFactory.hasBeenInitialized();
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return ImagePipelineFactory.getInstance();
    }

    public static ImagePipeline getImagePipeline() {
        return getImagePipelineFactory().getImagePipeline();
    }
}
