/*
 * Supplies a list or grid with one picture cell per item, reusing convertView when one is given. A
 * tap starts DetailActivity with both the item's article id and its own id, so the detail screen
 * can open at that item.
 */
package com.prinetix.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prinetix.www.R;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.utils.FrescoManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Grid of single items (still pictures). Tapping one opens its article at that item.
 */
public class ExpressionAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleItemView> items;

    public ExpressionAdapter(Context context, List<ArticleItemView> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public ArticleItemView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given. A recycled cell keeps its image view
            // and just receives the new picture.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        final ArticleItemView item = items.get(position);
        FrescoManager.displayImage(item.getPicPath(), (SimpleDraweeView) convertView.findViewById(R.id.image));
        // The listener is replaced on every bind, so a recycled cell opens the item it now shows.
        // item is final so the anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("articleId", item.getArticleId());
                intent.putExtra("articleItemId", item.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
