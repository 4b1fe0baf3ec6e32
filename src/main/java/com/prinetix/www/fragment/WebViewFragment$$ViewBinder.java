/*
 * Binds the fragment's top bar, web view and progress bar fields to views found by id, and clears
 * them again on unbind.
 */
package com.prinetix.www.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.prinetix.www.R;

public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is for a required view, so a layout without one of these ids fails here, and the
    // quoted field name goes into that error.
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = finder.castView(view, R.id.topbar, "field 'topbar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  @Override public void unbind(T target) {
    target.topbar = null;
    target.webview = null;
    target.progress = null;
  }
}
