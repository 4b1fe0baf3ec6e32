package com.prinetix.www.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 五个内容页：精选、图片、视频、最新、最热
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by position. A sixth fragment would make getPageTitle throw.
     */
    private static final String[] TITLES = {"精选", "图片", "视频", "最新", "最热"};

    private ArrayList<HomeFragment> fragments;

    public HomePagerAdapter(FragmentManager fm, ArrayList<HomeFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // The page index is the feed type (0 choice ... 4 hottest). It goes in the arguments, which
        // the fragment manager keeps when it recreates a page.
        for (int i = 0; i < fragments.size(); i++) {
            // Arguments already set are kept, so a fragment keeps its own type.
            if (fragments.get(i).getArguments() == null) {
                Bundle args = new Bundle();
                args.putInt(HomeFragment.KEY_TYPE, i);
                fragments.get(i).setArguments(args);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the given instances themselves. The list order is the tab order.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
