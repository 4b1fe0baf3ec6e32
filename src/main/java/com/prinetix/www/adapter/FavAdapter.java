/*
 * Shows each File in the given list as one picture cell, loaded from local storage. The list is
 * kept as passed, and getFavs returns that same list. Changes made through it therefore appear
 * once the adapter is refreshed.
 */
package com.prinetix.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prinetix.www.R;
import com.prinetix.www.utils.FrescoManager;

import java.io.File;
import java.util.List;

/**
 * The favourite GIFs saved on the device, one picture a cell.
 */
public class FavAdapter extends BaseAdapter {

    private Activity mContext;
    private List<File> favs;

    public FavAdapter(Activity context, List<File> favs) {
        this.mContext = context;
        this.favs = favs;
    }

    public List<File> getFavs() {
        return favs;
    }

    @Override
    public int getCount() {
        return favs == null ? 0 : favs.size();
    }

    @Override
    public File getItem(int position) {
        return favs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fav, parent, false);
        }
        SimpleDraweeView pic = (SimpleDraweeView) convertView.findViewById(R.id.fav_pic);
        FrescoManager.displayImage("file://" + getItem(position).getAbsolutePath(), pic);
        return convertView;
    }
}
