/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7; no registry here serves it). A small working
 * replacement: a vertically scrolling view that creates and binds view holders from its adapter and lays them out
 * in rows of its layout manager's span count (GridLayoutManager; cells of width/spanCount, each row as tall as its
 * tallest cell). It binds lazily: only the rows inside the visible height plus what has been scrolled to are created
 * and bound; they are kept (no recycling) and re-bound on the adapter's notifyDataSetChanged. Scrolls with scrollBy and
 * touch drags (no fling).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Children sit at content coordinates and scrolling moves the view's own scroll offset, so
 * getScrollY follows the scroll; the library RecyclerView ignores scrollTo, keeps that offset at 0
 * and moves its children instead. Without a layout manager this stub still lays out one column,
 * where the library skips layout.
 */
public class RecyclerView extends ViewGroup {
    private Adapter mAdapter;
    private LayoutManager mLayout;
    /** Holders of positions 0..size-1 (the rows laid out so far), by adapter position. */
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private boolean mSpansChanged;
    private int mContentBottom;
    private boolean mAllLaidOut = true;
    private final int mTouchSlop;
    private float mLastTouchY;
    private boolean mDragging;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            markAllDirty();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mHolders.clear();
        removeAllViews();
        super.scrollTo(0, 0);
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    private void markAllDirty() {
        for (ViewHolder h : mHolders) {
            h.mDirty = true;
        }
        requestLayout();
        invalidate();
    }

    private int spanCount() {
        return mLayout == null ? 1 : Math.max(1, mLayout.spanCount());
    }

    private int spanSize(int position, int spanCount) {
        int s = mLayout == null ? 1 : mLayout.spanSize(position);
        // A span size above the span count is cut down to the span count here, where the library's
        // GridLayoutManager throws an IllegalArgumentException.
        return Math.max(1, Math.min(s, spanCount));
    }

    /**
     * Lays out rows from the top, creating and binding the holders of rows that start above requiredBottom (content
     * coordinates) and of rows laid out before; re-binds dirty holders.
     */
    private void fill(int width, int requiredBottom) {
        // An adapter may set the span size lookup while its first holders are created: lay out again then.
        for (int pass = 0; pass < 3; pass++) {
            mSpansChanged = false;
            fillOnce(width, requiredBottom);
            if (!mSpansChanged) {
                break;
            }
        }
    }

    void onSpansChanged() {
        mSpansChanged = true;
        requestLayout();
    }

    private void fillOnce(int width, int requiredBottom) {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        while (mHolders.size() > count) {
            discard(mHolders.remove(mHolders.size() - 1));
        }
        int top = getPaddingTop();
        int p = 0;
        int inner = width - getPaddingLeft() - getPaddingRight();
        if (inner > 0) {
            int spanCount = spanCount();
            while (p < count) {
                int rowStart = p;
                int used = 0;
                while (p < count) {
                    int s = spanSize(p, spanCount);
                    if (used > 0 && used + s > spanCount) {
                        break;
                    }
                    used += s;
                    p++;
                }
                if (top >= requiredBottom && rowStart >= mHolders.size()) {
                    p = rowStart;
                    break;
                }
                int rowHeight = 0;
                int col = 0;
                for (int q = rowStart; q < p; q++) {
                    View v = obtain(q).itemView;
                    int s = spanSize(q, spanCount);
                    int cellLeft = getPaddingLeft() + inner * col / spanCount;
                    int cellRight = getPaddingLeft() + inner * (col + s) / spanCount;
                    MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
                    int cellWidth = Math.max(0, cellRight - cellLeft - lp.leftMargin - lp.rightMargin);
                    int wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(cellWidth,
                            lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                    int hSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    v.measure(wSpec, hSpec);
                    int l = cellLeft + lp.leftMargin;
                    int t = top + lp.topMargin;
                    v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
                    rowHeight = Math.max(rowHeight, lp.topMargin + v.getMeasuredHeight() + lp.bottomMargin);
                    col += s;
                }
                top += rowHeight;
            }
        }
        mAllLaidOut = p >= count;
        mContentBottom = top + getPaddingBottom();
        invalidate();
    }

    private ViewHolder obtain(int position) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder h = position < mHolders.size() ? mHolders.get(position) : null;
        if (h != null && h.mItemViewType != type) {
            discard(h);
            h = null;
        }
        if (h == null) {
            h = mAdapter.createViewHolder(this, type);
            ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(lp)) {
                lp = generateLayoutParams(lp);
            }
            addViewInLayout(h.itemView, -1, lp, true);
            if (position < mHolders.size()) {
                mHolders.set(position, h);
            } else {
                mHolders.add(h);
            }
            h.mDirty = true;
        }
        if (h.mDirty) {
            h.mDirty = false;
            mAdapter.onBindViewHolder(h, position);
        }
        return h;
    }

    private void discard(ViewHolder h) {
        removeViewInLayout(h.itemView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = hSize;
        if (hMode != MeasureSpec.EXACTLY) {
            fill(width, hMode == MeasureSpec.AT_MOST ? getScrollY() + hSize : Integer.MAX_VALUE);
            height = hMode == MeasureSpec.AT_MOST ? Math.min(mContentBottom, hSize) : mContentBottom;
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fill(r - l, getScrollY() + (b - t));
        int max = Math.max(0, mContentBottom - (b - t));
        if (getScrollY() > max) {
            super.scrollTo(0, max);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (y == 0 || mAdapter == null || getWidth() == 0) {
            return;
        }
        int old = getScrollY();
        int target = old + y;
        if (y > 0) {
            fill(getWidth(), target + getHeight());
        }
        int now = Math.max(0, Math.min(target, Math.max(0, mContentBottom - getHeight())));
        if (now != old) {
            super.scrollTo(0, now);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0;
        }
        return getScrollY() + getHeight() < mContentBottom || !mAllLaidOut;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastTouchY - ev.getY();
                if (!mDragging && Math.abs(dy) > mTouchSlop && canScrollVertically(dy > 0 ? 1 : -1)) {
                    mDragging = true;
                    mLastTouchY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastTouchY - ev.getY();
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    scrollBy(0, (int) dy);
                    mLastTouchY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Always match-parent width and wrap-content height, whatever the layout manager; the
        // library asks its layout manager for these and throws IllegalStateException when none is
        // set.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Decides the rows: GridLayoutManager gives the span count and each position's span size. */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        int spanCount() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType = -1;
        boolean mDirty = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A null or already registered observer is simply added here; the library's observable
            // throws for either.
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // An observer that is not registered is silently ignored here, where the library
            // throws IllegalStateException.
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
                o.onChanged();
            }
        }
    }

    /** Told of an adapter's notifyDataSetChanged (a wrapping adapter may forward its inner adapter's through one). */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }
}
