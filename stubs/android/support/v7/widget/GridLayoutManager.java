/*
 * Stand-in for android.support.v7.widget.GridLayoutManager (recyclerview-v7; no registry here serves it): gives the
 * stand-in RecyclerView its span count and each position's span size.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Lays out nothing itself, where the library class measures and places its children; only the
 * RecyclerView stub reads these span values.
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
        if (mRecyclerView != null) {
            mRecyclerView.onSpansChanged();
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }

    @Override
    int spanSize(int position) {
        return mSpanSizeLookup.getSpanSize(position);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
