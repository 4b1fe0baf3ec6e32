package com.prinetix.www.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinetix.www.R;

/**
 * Wraps a grid adapter with an optional header row and a "loading" row at the end. When the
 * loading row is bound (the end of the list shows, also on the first, empty, pass) it asks the
 * listener for the next page once, until onDataReady answers: true keeps the loading row for the
 * next page, false removes it. Header and loading row span the whole grid width.
 */
public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter must never use this value, or any headerType value, as its own view
     * type. Otherwise its rows would be taken for the header or the loading row.
     */
    private static final int TYPE_PENDING = Integer.MIN_VALUE;

    private final Context context;
    private final RecyclerView.Adapter wrapped;
    private final RequestToLoadMoreListener requestToLoadMoreListener;
    private View headerView;
    /** A new header gets a new view type, so no holder of the previous header is reused. */
    private int headerType = Integer.MIN_VALUE + 1;
    private boolean keepOnAppending = true;
    private boolean dataPending = false;
    private boolean spanSet = false;

    public interface RequestToLoadMoreListener {
        void onLoadMoreRequested();
    }

    public EndlessRecyclerViewAdapter(Context context, RecyclerView.Adapter wrapped, RequestToLoadMoreListener listener) {
        this.context = context;
        this.wrapped = wrapped;
        this.requestToLoadMoreListener = listener;
        // The wrapped adapter's changes are changes of this one.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The requested page has been handled: keep asking for more (true) or stop (false).
     */
    public void onDataReady(boolean keepOnAppending) {
        // Clearing the flag lets the next bind of the loading row ask for another page.
        dataPending = false;
        this.keepOnAppending = keepOnAppending;
        notifyDataSetChanged();
    }

    /**
     * Puts the view in the header row, replacing any earlier header.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerType++;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 20 items and appending still on give 22 rows, with the loading
        // row last at position 21.
        return headerCount() + wrapped.getItemCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount())
            return headerType;
        // Any position after the header and the wrapped items is the loading row.
        if (position - headerCount() >= wrapped.getItemCount())
            return TYPE_PENDING;
        return wrapped.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout manager can only be reached through the parent here, so the span lookup is
        // set when the first holder is created.
        spanFullRows((RecyclerView) parent);
        if (viewType == headerType)
            return new RowHolder(headerView);
        if (viewType == TYPE_PENDING)
            return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false));
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == headerType)
            return;
        if (type == TYPE_PENDING) {
            // The loading row can be bound again and again as it scrolls in and out. The flag
            // limits this to one request until onDataReady is called.
            if (!dataPending) {
                dataPending = true;
                requestToLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        // The wrapped adapter sees its own positions, shifted past the header.
        wrapped.onBindViewHolder(holder, position - headerCount());
    }

    /**
     * Gives the header and the loading row the whole width of the grid they are shown in.
     */
    private void spanFullRows(RecyclerView recyclerView) {
        // The lookup is set only once and only for a GridLayoutManager, and it replaces any lookup
        // set before. Other layout managers keep their default.
        if (!spanSet && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            spanSet = true;
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // For example, with 3 columns the header and the loading row each take 3 spans
                    // and every item takes 1.
                    return type == headerType || type == TYPE_PENDING ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
