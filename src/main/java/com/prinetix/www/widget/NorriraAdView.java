package com.prinetix.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.norrira.library.api.NorriraNative;

/**
 * Shows one native ad of the embedded Norrira SDK: asks for it when created and draws it into
 * this frame once it is ready.
 */
public class NorriraAdView extends FrameLayout {
    /** The app's native ad unit on the Norrira platform. */
    private static final String AD_UNIT_ID = "native_1";

    private NorriraNative norriraNative;
    // Kept so the content (and its impression tracking) lives as long as the view shows it.
    private NorriraNative.NorriraNativeContent content;

    public NorriraAdView(Context context) {
        super(context);
        // Every constructor starts a request, so each inflated instance asks for its own ad.
        loadNativeAd();
    }

    public NorriraAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadNativeAd();
    }

    public NorriraAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Skipped in the layout editor, which has no SDK to call.
        if (isInEditMode()) return;
        norriraNative = new NorriraNative(getContext());
        norriraNative.setAdUnitID(AD_UNIT_ID);
        norriraNative.requestReadyContent(new NorriraNative.ContentLoadingCallback() {
            @Override
            public void norriraNativeDidPreparedAd(NorriraNative instance, NorriraNative.NorriraNativeContent ready, int result) {
                // A nonzero result or null content leaves the frame empty; the result code is only
                // logged.
                if (result == 0 && ready != null) {
                    // Kept so that onAttachedToWindow can bind it again after a detach.
                    content = ready;
                    content.bind(NorriraAdView.this);
                } else {
                    Log.i("NorriraAdView", "no native ad, result " + result);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown again after a detach: draw the ad back in and resume its impressions.
        if (content != null && getChildCount() == 0) {
            content.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (content != null) {
            // Each detach unbinds, pairing with the bind on attach or on load.
            content.unbind(this);
        }
    }
}
