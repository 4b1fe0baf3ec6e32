/*
 * Shows a dimmed full-screen overlay that walks through three guide steps, one per tap: first the
 * up and down buttons with their tip image, then share, then comment. The guide view is placed so
 * its tip sits above the given screen point, and each ACTION_UP moves to the next step until the
 * third lift after opening closes the dialog.
 */
package com.prinetix.www.home.widght;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinetix.www.R;
import com.orhanobut.logger.Logger;

public class GuideUpAndDownDialog extends Dialog {
    /**
     * type is the next step to show; initLayout shows that step and then increments it, so after
     * the last step it is 3.
     */
    int index = 0, type = 0;

    TextView up, down, share, comment;
    ImageView upAndDownTips, commentTips, shareTips;

    /**
     * Sets only the theme; inflating and positioning are done by the other constructor.
     */
    public GuideUpAndDownDialog(Context context, int theme) {
        super(context, theme);
    }

    public GuideUpAndDownDialog(final FragmentActivity context, int x, int y) {
        super(context, R.style.Theme_Transparent);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_up_down, null);
        up = (TextView) view.findViewById(R.id.up);
        down = (TextView) view.findViewById(R.id.down);
        comment = (TextView) view.findViewById(R.id.comment);
        share = (TextView) view.findViewById(R.id.share);
        commentTips = (ImageView) view.findViewById(R.id.comment_tips);
        upAndDownTips = (ImageView) view.findViewById(R.id.action_tips);
        shareTips = (ImageView) view.findViewById(R.id.share_tips);

        // A zero measure spec is UNSPECIFIED, so each view reports its natural wrap size before
        // any layout pass.
        view.measure(0, 0);
        up.measure(0, 0);
        comment.measure(0, 0);
        upAndDownTips.measure(0, 0);

        // Shows step 0 and moves type to 1 before the dialog opens.
        initLayout(type);

        int guideHeight = view.getMeasuredHeight();
        int upHeight = up.getMeasuredHeight();
        int actionHeight = upAndDownTips.getMeasuredHeight();

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = x;
        // Raises the guide so the tip image and the up text end above y; for example, y=900 with a
        // 120 px tip and 40 px up text gives a top margin of 740.
        lp.topMargin = y - actionHeight - upHeight;
        Logger.d("xy %s", "" + guideHeight + "," + upHeight + ",x:" + x + ",y:" + y + ",topMargin:" + lp.topMargin);
        layout.addView(view, lp);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dimmed window fills the screen.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Together with FLAG_DIM_BEHIND, this darkens what is behind the dialog by 80 percent.
        wl.dimAmount = 0.8F;
        getWindow().setAttributes(wl);
    }

    private void initLayout(int mType) {
        // Each case shows one step's text and tip and hides the rest with INVISIBLE, which keeps
        // their space so positions do not shift; any other value changes nothing but still
        // increments type.
        switch (mType) {
            case 0:
                up.setVisibility(View.VISIBLE);
                down.setVisibility(View.VISIBLE);
                upAndDownTips.setVisibility(View.VISIBLE);
                commentTips.setVisibility(View.INVISIBLE);
                comment.setVisibility(View.INVISIBLE);
                shareTips.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                break;

            case 1:
                up.setVisibility(View.INVISIBLE);
                down.setVisibility(View.INVISIBLE);
                upAndDownTips.setVisibility(View.INVISIBLE);
                commentTips.setVisibility(View.INVISIBLE);
                comment.setVisibility(View.INVISIBLE);
                shareTips.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                break;
            case 2:
                up.setVisibility(View.INVISIBLE);
                down.setVisibility(View.INVISIBLE);
                upAndDownTips.setVisibility(View.INVISIBLE);
                commentTips.setVisibility(View.VISIBLE);
                comment.setVisibility(View.VISIBLE);
                shareTips.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                break;
        }
        type++;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts lifts only: after steps 0, 1 and 2, type is 3, so the third lift after opening
        // dismisses, while earlier lifts show the next step.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (type > 2) {
                dismiss();
            } else {
                initLayout(type);
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Dismisses before the default handling, which then cancels the dialog.
        dismiss();
        super.onBackPressed();
    }
}
