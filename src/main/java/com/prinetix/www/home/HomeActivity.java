/*
 * Home screen that shows a titled top bar over five swipeable pages with a tab strip.
 * setContentView hides the title and inflates the layout. updateUI then builds five HomeFragment
 * pages, hands them to the pager adapter and links the tabs to the pager. onResume and onPause
 * report to the analytics agent.
 */
package com.prinetix.www.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.astuetz.PagerSlidingTabStrip;
import com.prinetix.lib.activity.BaseActivity;
import com.prinetix.www.R;
import com.prinetix.www.widget.Topbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    @Bind(R.id.home_tabs)
    PagerSlidingTabStrip homeTabs;
    @Bind(R.id.home_pagers)
    ViewPager homePagers;
    @Bind(R.id.topbar)
    Topbar topbar;
    HomeFragment choiceFragmnet, pictureFragment, videoFragment, newestFragment, hotestFragment;
    ArrayList<HomeFragment> fragments;

    @Override
    protected void setContentView() {
        setNoTitle();
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void updateUI() {

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.getTitle().setText(R.string.app_name);
        fragments = new ArrayList<>();
        choiceFragmnet = new HomeFragment();

        pictureFragment = new HomeFragment();

        videoFragment = new HomeFragment();

        newestFragment = new HomeFragment();

        hotestFragment = new HomeFragment();

        fragments.add(choiceFragmnet);
        fragments.add(pictureFragment);
        fragments.add(videoFragment);
        fragments.add(newestFragment);
        fragments.add(hotestFragment);
        homePagers.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments));
        // The tab strip builds its tabs from the pager's adapter, so the adapter must be set on
        // the line above first.
        homeTabs.setViewPager(homePagers);
        // A limit of 5 on either side covers all five pages, so no page's fragment view is torn
        // down while swiping.
        homePagers.setOffscreenPageLimit(5);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 14.7 becomes
        // 14.
        homeTabs.setTextSize((int) getResources().getDimension(R.dimen.sizeFontMiddle));
    }

    @Override
    protected void onViewClick(View v) {

    }




    /**
     * 统计时长
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
