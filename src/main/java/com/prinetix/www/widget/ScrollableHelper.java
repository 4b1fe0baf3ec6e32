package com.prinetix.www.widget;

import android.view.View;

/**
 * Knows which scrollable view (the visible page's grid) ScrollableLayout hands the scroll to.
 */
public class ScrollableHelper {

    private ScrollableContainer mCurrentScrollableContainer;

    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        // With no container set there is no view, and isTop treats that as the top.
        return mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
    }

    /**
     * Whether the current scrollable view shows its top (or there is none).
     */
    public boolean isTop() {
        View view = getScrollableView();
        // When it can't scroll up (-1), the grid is at its top, so the header may come back.
        return view == null || !view.canScrollVertically(-1);
    }
}
