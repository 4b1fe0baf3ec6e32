package com.prinetix.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.prinetix.www.R;

/**
 * A small modal "loading" box with three dots lit one after another while it shows. dismiss() may
 * be called from any thread (Dialog posts it to its own).
 */
public class DotLoadingDialog extends Dialog {

    private static final long STEP = 300;
    private final ViewGroup dots;
    private int lit;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Starts from 0 and lights index 1 on the first tick; with three dots the order is 1,
            // 2, 0, 1. The layout needs at least one child, or % 0 throws.
            lit = (lit + 1) % dots.getChildCount();
            for (int i = 0; i < dots.getChildCount(); i++) {
                dots.getChildAt(i).setAlpha(i == lit ? 1f : 0.3f);
            }
            dots.postDelayed(this, STEP);
        }
    };

    public DotLoadingDialog(Activity activity) {
        super(activity, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_dot_loading);
        setCanceledOnTouchOutside(false);
        dots = (ViewGroup) findViewById(R.id.dots);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every start and removed on stop, so the loop runs only while shown and a
        // re-show never runs two loops.
        dots.post(step);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dots.removeCallbacks(step);
    }
}
