package com.prinetix.www.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prinetix.www.R;
import com.prinetix.www.widget.NorriraAdView;
import com.prinetix.www.widget.MyGridView;
import com.prinetix.www.widget.Topbar;

public class DetailActivity$$ViewBinder<T extends com.prinetix.www.activity.DetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, so every id used here must
    // exist in activity_detail.
    view = (View) finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = (Topbar) finder.castView(view, R.id.topbar, "field 'topbar'");
    view = (View) finder.findRequiredView(source, R.id.exp_title, "field 'expTitle'");
    target.expTitle = (TextView) finder.castView(view, R.id.exp_title, "field 'expTitle'");
    view = (View) finder.findRequiredView(source, R.id.backforward, "field 'backforward'");
    target.backforward = (ImageView) finder.castView(view, R.id.backforward, "field 'backforward'");
    view = (View) finder.findRequiredView(source, R.id.forward, "field 'forward'");
    target.forward = (ImageView) finder.castView(view, R.id.forward, "field 'forward'");
    view = (View) finder.findRequiredView(source, R.id.fav_times, "field 'favTimes'");
    target.favTimes = (TextView) finder.castView(view, R.id.fav_times, "field 'favTimes'");
    view = (View) finder.findRequiredView(source, R.id.allExpression, "field 'allExpression'");
    target.allExpression = (MyGridView) finder.castView(view, R.id.allExpression, "field 'allExpression'");
    view = (View) finder.findRequiredView(source, R.id.sendToWechat, "field 'sendToWechat'");
    target.sendToWechat = (TextView) finder.castView(view, R.id.sendToWechat, "field 'sendToWechat'");
    view = (View) finder.findRequiredView(source, R.id.adView, "field 'adView'");
    target.adView = (NorriraAdView) finder.castView(view, R.id.adView, "field 'adView'");
    view = (View) finder.findRequiredView(source, R.id.sendToWeibo, "field 'sendToWeibo'");
    target.sendToWeibo = (TextView) finder.castView(view, R.id.sendToWeibo, "field 'sendToWeibo'");
    view = (View) finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = (TextView) finder.castView(view, R.id.like, "field 'like'");
    view = (View) finder.findRequiredView(source, R.id.viewpager_pic, "field 'viewpagerPic'");
    target.viewpagerPic = (ViewPager) finder.castView(view, R.id.viewpager_pic, "field 'viewpagerPic'");
    // shareDivider is a plain View, so no cast is needed.
    view = (View) finder.findRequiredView(source, R.id.shareDivider, "field 'shareDivider'");
    target.shareDivider = view;
  }

  @Override
  public void unbind(T target) {
    target.topbar = null;
    target.expTitle = null;
    target.backforward = null;
    target.forward = null;
    target.favTimes = null;
    target.allExpression = null;
    target.sendToWechat = null;
    target.adView = null;
    target.sendToWeibo = null;
    target.like = null;
    target.viewpagerPic = null;
    target.shareDivider = null;
  }
}
