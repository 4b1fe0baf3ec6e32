/*
 * Fills a grid of articles, each cell showing the main picture, the title and a formatted download
 * count. Views are recycled through a ViewHolder kept in each cell's tag, and the click listener
 * is set again on every bind so that it opens DetailActivity with the article id of the item
 * currently shown. The list passed to the constructor is kept as is, and a null list gives an
 * empty grid through getCount.
 */
package com.prinetix.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetix.www.R;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.utils.FrescoManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleView> articles = new ArrayList<>();

    public PackageAdapter(Context context, List<ArticleView> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles != null ? articles.size() : 0;
    }

    @Override
    public ArticleView getItem(int position) {
        // A position past the end returns null; getView itself reads the list directly instead.
        return articles != null ? (position < articles.size() ? articles.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cell is inflated only when no recycled view is offered, and its children are looked
        // up once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_pic_with_text, null, false);

            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.expression);
            holder.hotTag = (ImageView) convertView.findViewById(R.id.hotestTag);
            holder.title = (TextView) convertView.findViewById(R.id.expression_title);
            holder.downloadTime = (TextView) convertView.findViewById(R.id.expression_download_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArticleView item = articles.get(position);
        FrescoManager.displayImage(item.getMainPicPath(), holder.image);

        holder.title.setText(item.getTitle());
        // Example: a click count of 7 shows "下载：7 次".
        holder.downloadTime.setText(String.format("下载：%d 次", item.getClickNum()));

        // Set on every bind so that a recycled cell opens the article it now shows rather than the
        // one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("articleId", item.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches a cell's child views so that rebinding does not search the layout again.
     */
    private class ViewHolder {
        SimpleDraweeView image;
        ImageView hotTag;
        TextView title;
        TextView downloadTime;
    }
}
