/*
 * Keeps its own item list for a RecyclerView. setList replaces the contents, append adds to the
 * end, and both refresh every cell. Each bound cell shows the item's picture and forwards taps,
 * with position and item, to the listener if one is set.
 */
package com.prinetix.www.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinetix.www.R;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.utils.FrescoManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of items: each shows the item's still picture; a tap reports the item.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Never reassigned, only changed in place. The lists passed to setList and append are
     * therefore copied into it rather than kept.
     */
    private List<ArticleItemView> list = new ArrayList<ArticleItemView>();
    private OnItemClickListener<ArticleItemView> onItemClickListener;

    public void setList(List<ArticleItemView> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void append(List<ArticleItemView> items) {
        list.addAll(items);
        // Even an append refreshes the whole list, so every visible cell is bound again.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<ArticleItemView> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final ArticleItemView item = list.get(position);
        FrescoManager.displayImage(item.getPicPath(), holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after binding. Without one,
                // taps are ignored.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position, item, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }
}
