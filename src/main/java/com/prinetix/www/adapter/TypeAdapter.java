/*
 * Supplies two pager tabs, each a new ExpressionListFragment given its tab index through setType,
 * so tab 0 gets type 0 and tab 1 gets type 1. getCount fixes the count at SIZE, so getItem is only
 * asked for positions 0 and 1.
 */
package com.prinetix.www.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prinetix.www.fragment.ExpressionListFragment;

public class TypeAdapter extends FragmentPagerAdapter {
    private static final int SIZE = 2;

    public TypeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position other than 0 or 1 returns null; SIZE keeps the pager from asking for one.
        switch (position) {
            case 0:
                fragment = new ExpressionListFragment();
                ((ExpressionListFragment) fragment).setType(position);
                break;
            case 1:
                fragment = new ExpressionListFragment();
                ((ExpressionListFragment) fragment).setType(position);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return SIZE;
    }

}
