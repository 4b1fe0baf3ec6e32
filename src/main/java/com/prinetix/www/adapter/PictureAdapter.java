/*
 * Supplies ViewPager pages for an article's pictures, with one page view inflated per picture when
 * the adapter is built and reused each time that page is created. For a downloaded article, a page
 * loads the unpacked file under UNZIP_PATH when it exists and otherwise falls back to the remote
 * GIF. For a locked article that is not downloaded, each page at index 7 or later except
 * choosePosition shows a lock image that opens UnlockDialog. getItemPosition returns
 * POSITION_NONE, so after setLock the pages are rebuilt on notifyDataSetChanged and pick up the
 * new lock state.
 */
package com.prinetix.www.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinetix.www.R;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.widget.UnlockDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends PagerAdapter {

    private Activity context;
    private List<ArticleItemView> pictures = new ArrayList<>();
    private boolean isDownload;
    private boolean isLock;

    /**
     * The page index given by the caller. This page is shown even when it falls in the locked
     * range.
     */
    private int choosePosition;

    /**
     * Holds one page view per picture at the same index, and destroyItem and instantiateItem look
     * pages up here by position.
     */
    private ArrayList<View> views = new ArrayList<>();

    public PictureAdapter(Activity context, List<ArticleItemView> pictures, boolean isDownload, boolean islock, int position) {
        this.pictures = pictures;
        this.context = context;
        this.isDownload = isDownload;
        this.isLock = islock;
        choosePosition = position;
        // Pages are inflated once here. If the pictures list grows later, views has no entry for
        // the new positions.
        for (int i = 0; i < pictures.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.detail_pic, null);
            views.add(view);
        }
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    /**
     * instantiateItem returns the page view itself, so the key is compared with the view directly.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the pager and stays in views, so the next instantiateItem
        // for this position adds the same instance again.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        SimpleDraweeView image = (SimpleDraweeView) views.get(position).findViewById(R.id.exp_pic);
        ImageView lock = (ImageView) views.get(position).findViewById(R.id.lockviewpager);
        final ArticleItemView item = pictures.get(position);

        if (isDownload) {
            // The local path is UNZIP_PATH/articleId/fileNameWithSuffix, for example
            // UNZIP_PATH/42/a.gif for article 42.
            File file = new File(Config.UNZIP_PATH + File.separator + item.getArticleId() + File.separator + item.getFileNameWithSuffix());
            if (file.exists()) {
                Logger.d("file:" + file.getAbsolutePath());
                FrescoManager.displayImage(context, "file://" +file.getAbsolutePath(), item.getPicPath(), image, 0, 0);
            } else {
                FrescoManager.displayImage(context, item.getGifPath(), item.getPicPath(), image, 0, 0);
            }
        } else {
            // Pages 0 to 6 always show their picture. With isLock set, page 9 shows the lock image
            // unless choosePosition is also 9.
            if (isLock && position >= 7) {
                if (choosePosition == position) {
                    lock.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    FrescoManager.displayImage(context, item.getGifPath(), item.getPicPath(), image, 0, 0);
                } else {
                    lock.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    lock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UnlockDialog(context).show();
                        }
                    });
                }
            } else {
                lock.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                FrescoManager.displayImage(context, item.getGifPath(), item.getPicPath(), image, 0, 0);
            }
        }
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
        // destroys each page and creates it again.
        return POSITION_NONE;
    }
}
