/*
 * Renders a full-screen ad in template mode and closes it on its own. bind renders through the
 * overridden createView, then schedules a close on the main thread after the ad's stay time. The
 * close unbinds the container and reports ACTION_CLOSED. The footer must be set before bind to
 * become part of the drawn frame.
 */
package com.norrira.library.core.ad.format;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrira.library.ad.AdItem;
import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.Utils;

/**
 * A loaded full-screen ad: drawn over its whole container (with the footer image, if any, below
 * it) and taken away again after its stay.
 */
public class SplashContent extends NativeAdContent {
    /** Seconds the ad stays when it names no stay of its own. */
    private static final float DEFAULT_STAY_SECONDS = 3f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int footerImage = 0;
    private ImageView.ScaleType footerScaleType;
    private ViewGroup container;
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            // container is cleared after closing, so a second run, or a run for an ad that was
            // never bound, does nothing.
            if (container == null) return;
            unbind(container);
            container = null;
            if (listener != null) listener.onAction(AdCoreEvents.ACTION_CLOSED, null);
        }
    };

    public SplashContent(Context context, AdItem item, NorriraModels.Adobj adObj, AdCoreEvents.Listener listener) {
        super(context, item, adObj, false, listener);
    }

    public void setFooterImage(int res, ImageView.ScaleType scaleType) {
        this.footerImage = res;
        this.footerScaleType = scaleType;
    }

    @Override
    public void bind(ViewGroup group) {
        super.bind(group);
        container = group;
        float stay = item.getStayOffset() > 0 ? item.getStayOffset() : DEFAULT_STAY_SECONDS;
        handler.removeCallbacks(close);
        // Any pending close is cancelled first, so rebinding restarts the timer; e.g. a stay
        // offset of 0 gives the 3 s default, 3000 ms, and 2.5 gives 2500 ms.
        handler.postDelayed(close, (long) (stay * 1000));
    }

    /** The template over the container's whole size (the screen's before it is laid out). */
    @Override
    protected View createView(ViewGroup group) {
        Utils.Size screen = Utils.getDisplaySize(context);
        int width = group.getWidth() > 0 ? group.getWidth() : screen.width;
        int height = group.getHeight() > 0 ? group.getHeight() : screen.height;
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(TemplateRenderer.render(context, template(), width, fields()),
                new LinearLayout.LayoutParams(width, 0, 1f));
        if (footerImage != 0) {
            ImageView footer = new ImageView(context);
            footer.setImageResource(footerImage);
            if (footerScaleType != null) footer.setScaleType(footerScaleType);
            // Keeps the footer image's proportions when it is drawn at the full width.
            footer.setAdjustViewBounds(true);
            frame.addView(footer, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        group.addView(frame, new ViewGroup.LayoutParams(width, height));
        return frame;
    }
}
