/*
 * Binds the home fragment's views into its fields. bind looks up each of the nine views in the
 * source by its id and casts it to the type of the target field. unbind clears the same nine
 * fields. Each id must map to the field that holds a view of matching type, and bind must run
 * before the fragment reads any of these fields.
 */
package com.prinetix.www.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.prinetix.www.R;

public class RecommendationFragmentNew$$ViewBinder<T extends RecommendationFragmentNew> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent from the source. The quoted text names the field
   * so the error points to it. Each view is found and then cast before the next lookup reuses the
   * local.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = finder.castView(view, R.id.topbar, "field 'topbar'");
    view = finder.findRequiredView(source, R.id.viewpager_default, "field 'viewpagerDefault'");
    target.viewpagerDefault = finder.castView(view, R.id.viewpager_default, "field 'viewpagerDefault'");
    view = finder.findRequiredView(source, R.id.indicator_default, "field 'indicatorDefault'");
    target.indicatorDefault = finder.castView(view, R.id.indicator_default, "field 'indicatorDefault'");
    view = finder.findRequiredView(source, R.id.rl_head, "field 'rlHead'");
    target.rlHead = finder.castView(view, R.id.rl_head, "field 'rlHead'");
    view = finder.findRequiredView(source, R.id.pagerStrip, "field 'pagerStrip'");
    target.pagerStrip = finder.castView(view, R.id.pagerStrip, "field 'pagerStrip'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.scrollableLayout, "field 'scrollableLayout'");
    target.scrollableLayout = finder.castView(view, R.id.scrollableLayout, "field 'scrollableLayout'");
    view = finder.findRequiredView(source, R.id.rotate_header_web_view_frame, "field 'rotateHeaderWebViewFrame'");
    target.rotateHeaderWebViewFrame = finder.castView(view, R.id.rotate_header_web_view_frame, "field 'rotateHeaderWebViewFrame'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.emptyView, "field 'emptyView'");
  }

  /**
   * Clears every field that bind set, in the same order, so the fragment keeps no view references
   * after unbinding. A field read after this point is null.
   */
  @Override public void unbind(T target) {
    target.topbar = null;
    target.viewpagerDefault = null;
    target.indicatorDefault = null;
    target.rlHead = null;
    target.pagerStrip = null;
    target.viewpager = null;
    target.scrollableLayout = null;
    target.rotateHeaderWebViewFrame = null;
    target.emptyView = null;
  }
}
