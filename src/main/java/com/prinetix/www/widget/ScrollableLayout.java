/*
 * The layout's own scrollY, kept between 0 and the header height maxY, is how far the header has
 * moved off the top. onInterceptTouchEvent claims a drag only after it passes the touch slop in a
 * direction the layout can still scroll. From then on onTouchEvent turns each move into scrollBy,
 * and the children no longer receive that gesture. The owner must update the helper's container
 * whenever the visible grid changes, or isTop checks the wrong view.
 */
package com.prinetix.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header. It is one header taller than its space, so a
 * drag upwards first scrolls the header away and only then reaches the current grid (the helper's
 * scrollable view); dragging down, the grid returns to its top before the header comes back.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final int mTouchSlop;
    private int maxY;
    private float mLastY;
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        maxY = 0;
        if (head != null && head.getVisibility() != GONE) {
            // The header is measured with an unspecified height so it takes its natural size,
            // which becomes the scroll limit; a missing or GONE header leaves maxY 0 and nothing
            // to scroll.
            measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = head.getMeasuredHeight();
        }
        // The given height plus maxY is requested exactly; for example, 800 px of space with a 200
        // px header measures the layout at 1000 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll passes through here, including scrollBy from onTouchEvent, and is clamped:
        // with maxY 200, a request for 250 stops at 200 and one for -30 stops at 0.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (Math.abs(dy) > mTouchSlop
                        && ((dy < 0 && getScrollY() < maxY) || (dy > 0 && getScrollY() > 0 && mHelper.isTop()))) {
                    mDragging = true;
                    // Resetting the last Y here keeps the slop distance out of the first scroll
                    // step.
                    mLastY = ev.getY();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A finger moving up gives mLastY - y > 0, which scrolls the content up; the int
                // cast drops the fraction on each step.
                scrollBy(0, (int) (mLastY - y));
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture has to pass the slop test again.
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
