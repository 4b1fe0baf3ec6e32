/*
 * Loads the home index once per getData call and builds the screen from it. A loading dialog spans
 * the request. On success the banner head shows or hides by the ad list. The two-tab pager is then
 * rebuilt and the pull frame is configured. Errors and non-"0" codes reveal the empty view, and
 * tapping it calls getData again. The page-change listener keeps the ScrollableLayout's current
 * container equal to the visible tab's fragment.
 */
package com.prinetix.www.fragment;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.astuetz.PagerSlidingTabStrip;
import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.adapter.BannerAdapter;
import com.prinetix.www.adapter.MyFragmentPagerAdapter;
import com.prinetix.www.api.Api;
import com.prinetix.www.bean.IndexResponse;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.widget.ScrollableLayout;
import com.prinetix.www.widget.Topbar;
import com.prinetix.www.widget.WrapContentHeightViewPager;
import com.prinetix.www.widget.loopviewpager.ViewGroupIndicator;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with a banner carousel over a tabbed pair of image grids. The tabs, grids and
 * pull-to-refresh frame are built after each successful index response; the banner head shows only
 * when it carries banner articles.
 */
public class RecommendationFragmentNew extends BaseFragment {


    /**
     * Filled by the binder from matching ids before initViews and getData use them.
     */
    @Bind(R.id.topbar)
    Topbar topbar;
    @Bind(R.id.viewpager_default)
    WrapContentHeightViewPager viewpagerDefault;
    @Bind(R.id.indicator_default)
    ViewGroupIndicator indicatorDefault;
    @Bind(R.id.rl_head)
    RelativeLayout rlHead;
    @Bind(R.id.pagerStrip)
    PagerSlidingTabStrip pagerStrip;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    @Bind(R.id.scrollableLayout)
    ScrollableLayout scrollableLayout;
    @Bind(R.id.rotate_header_web_view_frame)
    PtrClassicFrameLayout rotateHeaderWebViewFrame;
    @Bind(R.id.emptyView)
    TextView emptyView;
    /**
     * Replaced on each response that carries ad articles and left unchanged when the head is
     * hidden.
     */
    BannerAdapter defaultPagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recommend_new;
    }

    @Override
    protected void findViews(View rootView) {
    }

    @Override
    protected void setListenter() {
        // The empty view doubles as the retry button after a failed or rejected load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    @Override
    protected void initViews() {
        // Sets the title text's left drawable; the other three positions are 0, meaning none.
        topbar.getTitle().setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_jinghua, 0, 0, 0);
    }
    @Override
    protected void getData() {
        // showLoadingDialog runs in onBefore and dismissLoadingDialog in onAfter, so the dialog
        // frames the whole request.
        String url = Api.getRequsetBaseUrl("/api/bq/article/index.html");
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<IndexResponse>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Logger.d("loading...");
                showLoadingDialog();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Logger.d("onAfter");
                dismissLoadingDialog();
            }

            @Override
            public void onError(final Request request, final Exception e) {
                Logger.d(e.toString());

                // isAdded guards the toast because getActivity returns null once the fragment is
                // detached.
                show(emptyView);
                if (isAdded())
                    ToastUtils.showLongToast(getActivity(), R.string.please_check_network);
            }

            @Override
            public void onResponse(IndexResponse response) {
                // A finished activity, a null response or any code other than "0" all fall through
                // to the else branch, which shows the empty view.
                if (getActivity() != null && !getActivity().isFinishing()
                        && response != null && response.getCode().equals("0")) {
                    hide(emptyView);
                    // With a null or empty ad list the head is hidden and the existing banner
                    // adapter is not touched.
                    if (response.getData().getAdArticles() != null && !response.getData().getAdArticles().isEmpty()) {
                        show(rlHead);
                        defaultPagerAdapter = new BannerAdapter(getActivity(), response.getData().getAdArticles());
                        viewpagerDefault.setAdapter(defaultPagerAdapter);
                        // Ties the indicator to the banner pager that has just received its
                        // adapter.
                        indicatorDefault.setParent(viewpagerDefault);

                    } else {
                        hide(rlHead);
                    }
                    // Each successful response builds fresh fragments and a fresh adapter, so a
                    // retry replaces the earlier tabs.
                    initFragmentPager(viewpager, pagerStrip,scrollableLayout);

                    setupPullToRefresh(scrollableLayout);

                } else {
                    show(emptyView);

                }
            }
        });

    }

    /**
     * Builds a hot tab (type 0) and a new tab (type 1) with their titles. The tabs are placed in
     * the pager through the child fragment manager, and the strip is linked to the pager. The
     * listener is registered on the strip, which relays page changes from the pager.
     */
    public  void initFragmentPager(final ViewPager viewPager, PagerSlidingTabStrip pagerSlidingTabStrip,

                                         final ScrollableLayout mScrollLayout) {
        final ArrayList<ScrollAbleFragment> fragmentList = new ArrayList<>();
        fragmentList.add(RecyclerViewFragment.newInstance(0));
        fragmentList.add(RecyclerViewFragment.newInstance(1));
        List<String> titleList = new ArrayList<>();
        titleList.add("最热表情");
        titleList.add("最新上传");
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titleList));
        // Fragment 0 is set as the container up front because tab 0 starts selected and no
        // onPageSelected fires for it.
        mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(0));
        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", "page:" + position);
                // Position indexes fragmentList directly, so it is 0 or 1 and matches the tab
                // order built above.
                mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    private void setupPullToRefresh(final ScrollableLayout mScrollLayout) {

        rotateHeaderWebViewFrame.setLastUpdateTimeRelateObject(this);

        // refreshing by pulling is disabled; a started refresh completes right away
        rotateHeaderWebViewFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                rotateHeaderWebViewFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateHeaderWebViewFrame.refreshComplete();
                    }
                }, 100);
            }
        });

        // A resistance of 1.7 moves the header less than the finger. A ratio of 1.2 means the pull
        // must pass 1.2 times the header height to count as a refresh.
        rotateHeaderWebViewFrame.setResistance(1.7f);

        rotateHeaderWebViewFrame.setRatioOfHeaderHeightToRefresh(1.2f);

        // Durations are in milliseconds: 200 to return to the refresh position and 1000 to close
        // the header after refreshComplete.
        rotateHeaderWebViewFrame.setDurationToClose(200);
        rotateHeaderWebViewFrame.setDurationToCloseHeader(1000);

        // false makes a refresh trigger on release rather than as soon as the pull passes the
        // threshold.
        rotateHeaderWebViewFrame.setPullToRefresh(false);

        rotateHeaderWebViewFrame.setKeepHeaderWhenRefresh(true);

    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopped here and started in onStart, so the indicator runs only while the fragment is
        // started.
        indicatorDefault.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // runOnUiThread runs the Runnable at once when called from the main thread, where onStart
        // runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indicatorDefault.start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same simple class name so that each start is paired
        // with its end.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

}
