/*
 * Stand-in for GDT's com.qq.e.ads.banner.BannerView (an ad service that can't be had here). A plain stand-in: an
 * empty frame; loadAD() reports that no ad is available (onNoAD on the main looper) and shows nothing.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    /** Error code given to onNoAD: there is no ad service to fill the slot. */
    public static final int ERROR_NO_AD = 501;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** How often a shown banner would change; with no ads nothing refreshes. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(ERROR_NO_AD);
                }
            }
        });
    }

    public void destroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}
