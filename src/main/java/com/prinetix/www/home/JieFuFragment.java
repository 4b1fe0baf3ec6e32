/*
 * Hosts a tab strip over a ViewPager of HomeFragment pages, one per feed type, and reuses the
 * activity_home layout. The adapter it builds gives each page its type argument. When this
 * fragment is hidden, it walks its child fragments and pauses their videos.
 */
package com.prinetix.www.home;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.widget.Topbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“爆笑姐夫”标签：与 HomeActivity 相同的五个内容页
 */
public class JieFuFragment extends BaseFragment {

    Topbar topbar;
    PagerSlidingTabStrip homeTabs;
    ViewPager homePagers;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void findViews(View root) {
        topbar = (Topbar) root.findViewById(R.id.topbar);
        homeTabs = (PagerSlidingTabStrip) root.findViewById(R.id.home_tabs);
        homePagers = (ViewPager) root.findViewById(R.id.home_pagers);
    }

    @Override
    protected void setListenter() {
    }

    @Override
    protected void initViews() {
        topbar.getTitle().setText(R.string.app_name);
        ArrayList<HomeFragment> fragments = new ArrayList<>();
        // Five pages, one for each of the adapter's five titles; each page's index becomes its
        // feed type.
        for (int i = 0; i < 5; i++) {
            fragments.add(new HomeFragment());
        }
        // Nested pager: its pages belong to this fragment's child fragment manager.
        homePagers.setAdapter(new HomePagerAdapter(getChildFragmentManager(), fragments));
        homeTabs.setViewPager(homePagers);
        // A limit of 5 keeps every page alive, so each one keeps its loaded rows and players when
        // swiped away.
        homePagers.setOffscreenPageLimit(5);
        // getDimension returns pixels, which is the unit the strip's setTextSize takes.
        homeTabs.setTextSize((int) getResources().getDimension(R.dimen.sizeFontMiddle));
    }

    @Override
    protected void getData() {
    }

    /**
     * MainActivity hides this tab when another is chosen: the video that plays here pauses.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The support fragment manager can return null here when it has no fragments, hence
            // the check.
            List<Fragment> pages = getChildFragmentManager().getFragments();
            if (pages != null) {
                for (Fragment page : pages) {
                    if (page instanceof HomeFragment) {
                        ((HomeFragment) page).pauseVideo();
                    }
                }
            }
        }
    }
}
