/*
 * Lists articles that are already downloaded, each row showing a cover, title and zip size.
 * Tapping a row opens DetailActivity for that article. Tapping the delete icon first stores the
 * row in deletePosition and then opens a DeleteDialog, which is given this adapter, the item and
 * the article's unpacked folder. The dialog can read the row back through getDeletePosition and
 * the list through getExpressions, since both share this adapter's state.
 */
package com.prinetix.www.adapter;

import android.app.Activity;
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
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.utils.FileSize;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.widget.DeleteDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyExpListAdapter extends BaseAdapter {

    private List<ArticleView> expressions = new ArrayList<>();

    private Context context;

    /**
     * Stays 0 until a delete icon is tapped, then holds the row whose dialog was opened most
     * recently.
     */
    private int deletePosition = 0;

    public MyExpListAdapter(Context context, List<ArticleView> expList) {
        this.context = context;
        // The caller's list is kept as is, so the dialog and the caller change the same list this
        // adapter draws.
        expressions = expList;
    }

    public int getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(int deletePosition) {
        this.deletePosition = deletePosition;
    }

    public List<ArticleView> getExpressions() {
        return expressions;
    }

    @Override
    public int getCount() {
        return expressions != null ? expressions.size() : 0;
    }

    @Override
    public ArticleView getItem(int position) {
        // A position past the end returns null, and getView uses this method to fetch the row's
        // item.
        return expressions != null ? (position < expressions.size() ? expressions.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_ex_list, null, false);

            holder.exAlbum = (SimpleDraweeView) convertView.findViewById(R.id.ex_albulm);
            holder.title = (TextView) convertView.findViewById(R.id.ex_list_title);
            holder.delete = (ImageView) convertView.findViewById(R.id.item_delete);
            holder.size = (TextView) convertView.findViewById(R.id.ex_list_times);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArticleView item = getItem(position);
        FrescoManager.displayImage(item.getMainPicPath(), holder.exAlbum);
        holder.title.setText(item.getTitle());
        holder.size.setText(FileSize.convertSizeToString(item.getZipSize()));

        // Both listeners are attached again on every bind, because a recycled row must capture the
        // position and item it now shows, not the ones from its earlier binding.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeletePosition(position);
                // The folder is UNZIP_PATH followed by the article id, for example UNZIP_PATH/42
                // for id 42. The context is cast to Activity here, so this adapter must be built
                // with an Activity.
                DeleteDialog dialog = new DeleteDialog((Activity) context, MyExpListAdapter.this,
                        item, new File(Config.UNZIP_PATH + File.separator + item.getId()));
                dialog.show();
            }
        });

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

    private class ViewHolder {
        SimpleDraweeView exAlbum;
        TextView title;
        ImageView delete;
        TextView size;
    }
}
