/*
 * Connects MineFragment to its layout: each view is found by id and stored in the matching field
 * of the target. The taps of eight of those views are routed to the target's single onClick.
 * Before bind runs, those fields are unset, and after unbind they are null again.
 */
package com.prinetix.www.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prinetix.www.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * bind throws if any required id is missing from the source, and the quoted description names
   * the field in that error; fields are filled in the order listed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The topbar is only stored; no listener is attached.
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = finder.castView(view, R.id.topbar, "field 'topbar'");
    view = finder.findRequiredView(source, R.id.myFavorite, "field 'myFavorite' and method 'onClick'");
    target.myFavorite = finder.castView(view, R.id.myFavorite, "field 'myFavorite'");
    // DebouncingOnClickListener drops a repeated tap that arrives before the first tap has been
    // handled, then forwards the view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.myDownloaded, "field 'myDownloaded' and method 'onClick'");
    target.myDownloaded = finder.castView(view, R.id.myDownloaded, "field 'myDownloaded'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cleanCache, "field 'cleanCache' and method 'onClick'");
    target.cleanCache = finder.castView(view, R.id.cleanCache, "field 'cleanCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.good_comment, "field 'goodComment' and method 'onClick'");
    target.goodComment = finder.castView(view, R.id.good_comment, "field 'goodComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_app, "field 'shareApp' and method 'onClick'");
    target.shareApp = finder.castView(view, R.id.share_app, "field 'shareApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // cacheSize is a label only, so unlike the rows around it, it gets no click listener.
    view = finder.findRequiredView(source, R.id.cacheSize, "field 'cacheSize'");
    target.cacheSize = finder.castView(view, R.id.cacheSize, "field 'cacheSize'");
    view = finder.findRequiredView(source, R.id.guaishou, "field 'guaishou' and method 'onClick'");
    target.guaishou = finder.castView(view, R.id.guaishou, "field 'guaishou'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shacheng, "field 'shacheng' and method 'onClick'");
    target.shacheng = finder.castView(view, R.id.shacheng, "field 'shacheng'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gameCenter, "field 'gameCenter' and method 'onClick'");
    target.gameCenter = finder.castView(view, R.id.gameCenter, "field 'gameCenter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the same ten fields that bind set, so the fragment stops holding its views.
   */
  @Override public void unbind(T target) {
    target.topbar = null;
    target.myFavorite = null;
    target.myDownloaded = null;
    target.cleanCache = null;
    target.goodComment = null;
    target.shareApp = null;
    target.cacheSize = null;
    target.guaishou = null;
    target.shacheng = null;
    target.gameCenter = null;
  }
}
