/*
 * Binds HomeActivity's tab strip, view pager and top bar fields to views found by id, casting each
 * view to its field type, and sets them back to null on unbind.
 */
package com.prinetix.www.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.prinetix.www.R;
import com.prinetix.www.widget.Topbar;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field name if the layout lacks the id, so all three
   * views must exist in the activity's content view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_tabs, "field 'homeTabs'");
    target.homeTabs = (PagerSlidingTabStrip) finder.castView(view, R.id.home_tabs, "field 'homeTabs'");
    view = finder.findRequiredView(source, R.id.home_pagers, "field 'homePagers'");
    target.homePagers = (ViewPager) finder.castView(view, R.id.home_pagers, "field 'homePagers'");
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = (Topbar) finder.castView(view, R.id.topbar, "field 'topbar'");
  }

  @Override public void unbind(T target) {
    target.homeTabs = null;
    target.homePagers = null;
    target.topbar = null;
  }
}
