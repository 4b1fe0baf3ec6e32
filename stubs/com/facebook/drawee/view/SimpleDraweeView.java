/*
 * Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView (the real one needs the native image pipeline).
 * An ImageView, inflatable from XML without Fresco being initialised. setImageURI fetches the image through the
 * stand-in pipeline in the background (so it lands in the disk cache) and shows the decoded bitmap on the main
 * thread (a GIF shows its first frame). setAspectRatio sizes it as the real one does (width / height).
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

public class SimpleDraweeView extends ImageView {
    private static final String TAG = "SimpleDraweeView";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final Executor CALLING_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private float mAspectRatio = 0;
    /** The URI being fetched or shown; null when none or after a failed fetch (so setting it again retries). */
    private Uri mUri;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fresco's default scale type for the actual image.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void setImageURI(final Uri uri) {
        if (uri != null && uri.equals(mUri)) {
            return;
        }
        mUri = uri;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        if (!Fresco.hasBeenInitialized()) {
            Log.w(TAG, "Fresco not initialized, not loading " + uri);
            mUri = null;
            return;
        }
        // Every load rereads the disk cache or file; unlike Fresco, nothing is kept in a memory
        // cache.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequestBuilder.newBuilderWithSource(uri).build(), this);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                if (ref == null) {
                    return;
                }
                Bitmap bitmap;
                try {
                    PooledByteBuffer buffer = ref.get();
                    byte[] bytes = new byte[buffer.size()];
                    buffer.read(0, bytes, 0, bytes.length);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (RuntimeException e) {
                    // A host-side decoder may throw on a broken image where Android's returns null.
                    bitmap = null;
                } finally {
                    CloseableReference.closeSafely(ref);
                }
                if (bitmap == null) {
                    Log.w(TAG, "cannot decode " + uri);
                    show(uri, null, true);
                } else {
                    show(uri, bitmap, false);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                show(uri, null, true);
            }
        }, CALLING_THREAD);
    }

    private void show(final Uri uri, final Bitmap bitmap, final boolean failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!uri.equals(mUri)) {
                    return;
                }
                if (failed) {
                    mUri = null;
                } else {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Width / height; the side whose layout size is wrap_content or 0 follows the other. */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio == mAspectRatio) {
            return;
        }
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mAspectRatio > 0 && lp != null) {
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();
            if (lp.height == 0 || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int desired = (int) ((width - hPadding) / mAspectRatio + vPadding);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(desired, heightMeasureSpec), MeasureSpec.EXACTLY);
            } else if (lp.width == 0 || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int desired = (int) ((height - vPadding) * mAspectRatio + hPadding);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(desired, widthMeasureSpec), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
