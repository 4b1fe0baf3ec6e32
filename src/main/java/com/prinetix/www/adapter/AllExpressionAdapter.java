/*
 * Builds the detail screen's expression grid around one shared download view. getCount adds the
 * download cell to the item list, and getItem and getView shift positions by one. Two view types
 * keep the download cell from being recycled as an item cell. Each item cell shows its picture, a
 * lock overlay when locked, and the activated state when it is selectedItem. isLock and
 * isDownload, changed through the setters, also decide what a tap on the download cell does.
 */
package com.prinetix.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prinetix.www.R;
import com.prinetix.www.bean.ArticleDetailView;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.widget.InnerDownloadView;
import com.prinetix.www.widget.UnlockDialog;

import java.util.List;

/**
 * 详情页的全部表情网格。位置 0 是“下载全部”（InnerDownloadView），位置 1..N 是第 0..N-1 个表情，
 * 与 PictureAdapter 的页码相差 1。
 */
public class AllExpressionAdapter extends BaseAdapter {

    /** 锁定时，从第几个表情开始（与 PictureAdapter 相同）显示锁 */
    private static final int FREE_COUNT = 7;

    private Activity context;
    private List<ArticleItemView> list;
    private boolean isDownload;
    private ArticleDetailView article;
    private boolean isLock;
    /**
     * A grid position, not an item index. The default 1 marks the first expression, and position 0
     * is never activated because getView returns early for it.
     */
    private int selectedItem = 1;
    private InnerDownloadView downloadView;

    public AllExpressionAdapter(Activity context, List<ArticleItemView> list, boolean isDownload, ArticleDetailView article, boolean isLock) {
        this.context = context;
        this.list = list;
        this.isDownload = isDownload;
        this.article = article;
        this.isLock = isLock;
    }

    public boolean isDownloaded() {
        return isDownload;
    }

    public void setDownloaded(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public ArticleItemView getItem(int position) {
        // Returns null for position 0, so callers must not assume getItem is always non-null.
        return position == 0 ? null : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getDownloadView(parent);
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_expression, parent, false);
            holder = new ViewHolder();
            holder.pic = (SimpleDraweeView) convertView.findViewById(R.id.all_exp_pic);
            holder.lock = (ImageView) convertView.findViewById(R.id.all_exp_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArticleItemView item = getItem(position);
        FrescoManager.displayImage(item.getPicPath(), holder.pic);
        // Example: with FREE_COUNT 7, position 8 is item index 7, the eighth expression. Positions
        // 1 to 7 never show a lock, and 8 onward do while the pack is locked and not downloaded.
        holder.lock.setVisibility(isLock && !isDownload && position - 1 >= FREE_COUNT ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled cell keeps the activated state of the position it
        // showed before.
        convertView.setActivated(position == selectedItem);
        return convertView;
    }

    /**
     * 只有一个“下载全部”视图，刷新时沿用它，下载进度不会丢失
     */
    private View getDownloadView(ViewGroup parent) {
        if (downloadView == null) {
            downloadView = (InnerDownloadView) LayoutInflater.from(context).inflate(R.layout.item_all_expression_download, parent, false);
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are read at click time, so setter changes take effect without
                    // rebuilding the view. If locked and not downloaded, the tap opens the unlock
                    // dialog. Otherwise it downloads unless a download already succeeded, so a tap
                    // after success does nothing.
                    if (isLock && !isDownload) {
                        new UnlockDialog(context).show();
                    } else if (downloadView.getState() != InnerDownloadView.DownloadState.DOWNLOAD_SUCCESS) {
                        downloadView.download(article.getZipPath(), article);
                    }
                }
            });
        }
        // Brings the shared view to the finished state once the adapter is told the pack is
        // downloaded, for example after setDownloaded(true) and a refresh.
        if (isDownload && downloadView.getState() != InnerDownloadView.DownloadState.DOWNLOAD_SUCCESS) {
            downloadView.setState(InnerDownloadView.DownloadState.DOWNLOAD_SUCCESS);
        }
        return downloadView;
    }

    static class ViewHolder {
        SimpleDraweeView pic;
        ImageView lock;
    }
}
