/*
 * setParent binds to a pager and rebuilds the dots from its adapter's count, and a page-change
 * listener keeps the highlight in step. The next runnable, posted on this view, advances the pager
 * and reposts itself. The dot count is read only in setParent, so setParent must be called again
 * after the adapter's data changes. start first removes any pending step, so calling it twice does
 * not double the speed.
 */
package com.prinetix.www.widget.loopviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot per page of its pager, the current page's dot highlighted. start() turns the pager to
 * the next page (after the last, back to the first) every few seconds until stop().
 */
public class ViewGroupIndicator extends LinearLayout {

    public static final long INTERVAL = 3000;

    private ViewPager parent;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages nothing turns, but the runnable still reposts, so it keeps
            // ticking until stop(). Example: with 4 pages, item 3 goes to (3 + 1) % 4 = 0.
            if (parent != null && parent.getAdapter() != null && parent.getAdapter().getCount() > 1) {
                parent.setCurrentItem((parent.getCurrentItem() + 1) % parent.getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public ViewGroupIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ViewGroupIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Draws the dots for the pager's current adapter and follows its page changes.
     */
    public void setParent(ViewPager pager) {
        // The listener is added only for a different pager, so repeated calls with the same pager
        // do not stack listeners.
        if (parent != pager) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
        }
        parent = pager;
        removeAllViews();
        int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // 8 dp in pixels; each side gets a margin of half a dot, so neighbouring dots sit one dot
        // width apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // Each dot has its own GradientDrawable because select recolours the dots one by one.
            dot.setBackgroundDrawable(drawable);
            addView(dot, lp);
        }
        // A position outside the dot range, for example with no adapter, highlights no dot.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == position);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    public void start() {
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void stop() {
        removeCallbacks(next);
    }
}
