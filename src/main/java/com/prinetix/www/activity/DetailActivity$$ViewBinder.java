/*
 * Connects the detail screen's layout views to the activity's fields. bind looks up each required
 * view in the given source by its resource id, casts it to the field's type and stores it on the
 * target. unbind sets the same twelve fields back to null. bind has to run after the layout is
 * inflated, because every lookup is required and a missing view stops binding.
 */
package com.prinetix.www.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prinetix.www.R;

public class DetailActivity$$ViewBinder<T extends com.prinetix.www.activity.DetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = finder.castView(view, R.id.topbar, "field 'topbar'");
    view = finder.findRequiredView(source, R.id.exp_title, "field 'expTitle'");
    target.expTitle = finder.castView(view, R.id.exp_title, "field 'expTitle'");
    view = finder.findRequiredView(source, R.id.backforward, "field 'backforward'");
    target.backforward = finder.castView(view, R.id.backforward, "field 'backforward'");
    view = finder.findRequiredView(source, R.id.forward, "field 'forward'");
    target.forward = finder.castView(view, R.id.forward, "field 'forward'");
    view = finder.findRequiredView(source, R.id.fav_times, "field 'favTimes'");
    target.favTimes = finder.castView(view, R.id.fav_times, "field 'favTimes'");
    view = finder.findRequiredView(source, R.id.allExpression, "field 'allExpression'");
    target.allExpression = finder.castView(view, R.id.allExpression, "field 'allExpression'");
    view = finder.findRequiredView(source, R.id.sendToWechat, "field 'sendToWechat'");
    target.sendToWechat = finder.castView(view, R.id.sendToWechat, "field 'sendToWechat'");
    view = finder.findRequiredView(source, R.id.adView, "field 'adView'");
    target.adView = finder.castView(view, R.id.adView, "field 'adView'");
    view = finder.findRequiredView(source, R.id.sendToWeibo, "field 'sendToWeibo'");
    target.sendToWeibo = finder.castView(view, R.id.sendToWeibo, "field 'sendToWeibo'");
    view = finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = finder.castView(view, R.id.like, "field 'like'");
    view = finder.findRequiredView(source, R.id.viewpager_pic, "field 'viewpagerPic'");
    target.viewpagerPic = finder.castView(view, R.id.viewpager_pic, "field 'viewpagerPic'");
    // shareDivider is a plain View field, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.shareDivider, "field 'shareDivider'");
    target.shareDivider = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling each reference keeps the target from holding views of a layout that is no longer in
    // use.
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
