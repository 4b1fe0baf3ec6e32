/*
 * Feeds a ViewPager one image page per banner article. instantiateItem inflates a fresh view and
 * destroyItem removes it. The page view is itself the key object, which is why isViewFromObject
 * compares by identity. Tapping a page starts DetailActivity with the article's id as "articleId".
 */
package com.prinetix.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinetix.www.R;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.utils.FrescoManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Banner pages: one picture (adPicPath) per banner article; tapping a page opens that article.
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;
    private List<ArticleView> banners;

    public BannerAdapter(Context context, List<ArticleView> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never asks instantiateItem for a
        // position.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ArticleView article = banners.get(position);
        SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        FrescoManager.displayImage(article.getAdPicPath(), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("articleId", article.getId());
                context.startActivity(intent);
            }
        });
        // The pager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
