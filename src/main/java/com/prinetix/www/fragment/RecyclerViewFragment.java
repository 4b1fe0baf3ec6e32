/*
 * Shows a three-column grid of articles for one list type, hot or new, chosen by the "type"
 * argument. EndlessRecyclerViewAdapter wraps the image adapter and calls loadMore when it wants
 * another page. loadMore fetches 48 items, appends them and reports through onDataReady whether
 * loading should continue. Item clicks go through a shared-preferences gate before the share
 * dialog opens. Two advertisements requested at creation arrive through showAdvertise, and a
 * header is built once both have arrived. getScrollableView hands the RecyclerView to the parent's
 * scroll helper.
 */
package com.prinetix.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.activity.WebViewActivity;
import com.prinetix.www.adapter.EndlessRecyclerViewAdapter;
import com.prinetix.www.adapter.ImageAdapter;
import com.prinetix.www.adapter.OnItemClickListener;
import com.prinetix.www.api.Api;
import com.prinetix.www.bean.Advertise;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.bean.HotResponse;
import com.prinetix.www.presenter.AdvertisePresenter;
import com.prinetix.www.utils.AdvertiseManager;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.SettingUtils;
import com.prinetix.www.view.AdvertiseView;
import com.prinetix.www.widget.RecommandShareDialog;
import com.prinetix.www.widget.ScrollableHelper;
import com.prinetix.www.widget.UnlockDialog;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFragment extends ScrollAbleFragment implements AdvertiseView, ScrollableHelper.ScrollableContainer, OnItemClickListener<ArticleItemView> {

    /**
     * Values match those passed to newInstance by the home pager, where 0 is the first tab and 1
     * the second.
     */
    public static final int TYPE_HOT = 0;
    public static final int TYPE_NEW = 1;
    private RecyclerView mRecyclerView;
    ImageAdapter recyclerAdapter;
    /**
     * The next page number to request. It starts at 0 as an int field, is set to 1 by refresh and
     * advances by one after each non-empty page.
     */
    private int mPage;
    EndlessRecyclerViewAdapter endlessRecyclerViewAdapter;
    List<ArticleItemView> itemViews = new ArrayList<ArticleItemView>();
    private int type = TYPE_HOT;
    AdvertisePresenter presenter;
    View headerView;
    /**
     * Filled in any order by showAdvertise; the header is built only when both are non-null.
     */
    Advertise firstAdvertise;
    Advertise secondAdvertise;

    /**
     * The type is stored in the arguments, which the system hands back to a recreated fragment,
     * so each tab keeps its list; onCreateView reads it from there.
     */
    public static RecyclerViewFragment newInstance(int type){
        RecyclerViewFragment recyclerViewFragment = new RecyclerViewFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        recyclerViewFragment.setArguments(args);
        return recyclerViewFragment;
    }
    public void setType(int type){
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reads the type set by newInstance and falls back to TYPE_HOT when the key is absent.
        setType(getArguments().getInt("type", TYPE_HOT));
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerAdapter = new ImageAdapter();

        // The listener is the only path into loadMore. onDataReady(true) keeps further requests
        // coming, and onDataReady(false) ends them.
        endlessRecyclerViewAdapter = new EndlessRecyclerViewAdapter(getActivity(),
                recyclerAdapter, new EndlessRecyclerViewAdapter.RequestToLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });

        mRecyclerView.setAdapter(endlessRecyclerViewAdapter);

        // Example: with unlock false and times at 0, the first click shares and stores 1. The
        // second click shares and stores 2. From the third click on, times is 2, so locked items
        // open UnlockDialog and unlocked ones share.
        recyclerAdapter.setOnItemClickListener(new OnItemClickListener<ArticleItemView>() {
            @Override
            public void onItemClick(int position, ArticleItemView articleItemView, View v) {
                // When the stored unlock flag is true, every item shares and the click count is
                // neither read nor written.
                boolean unlock = (boolean) SettingUtils.getSharedPreferences(getActivity(), "unlock", false);
                if(unlock){
                    new RecommandShareDialog(getActivity(), articleItemView).show();
                }else {
                    // after two free shares, locked items need unlocking first
                    int times = SettingUtils.getSharedPreferences(getActivity(), "times", 0);
                    if (times >= 2) {
                        // Writes 2 back so the stored count stays at 2 however many later clicks
                        // occur.
                        SettingUtils.setEditor(getActivity(), "times", 2);
                        if (!articleItemView.isUnlock())
                            new UnlockDialog(getActivity()).show();
                        else
                            new RecommandShareDialog(getActivity(), articleItemView).show();

                    } else {
                        new RecommandShareDialog(getActivity(), articleItemView).show();
                        SettingUtils.setEditor(getActivity(), "times", times + 1);
                    }
                }

            }
        });

        // Both requests are issued together, and each result comes back separately through
        // showAdvertise.
        presenter = new AdvertisePresenter(getActivity(), this);
        presenter.getGameOneAdvertise();
        presenter.getGameTwoAdvertise();
        return view;
    }

    @Override
    public void onItemClick(int position, ArticleItemView articleItemView, View v) {

    }

    @Override
    public View getScrollableView() {
        // Returned to ScrollableHelper as this container's scrolling view; it is null before
        // onCreateView.
        return mRecyclerView;
    }

    /**
     * Resets to page 1 and requests the hot list in pages of 48. On a non-empty reply it replaces
     * the adapter's list with setList and moves mPage to 2.
     */
    private void refresh() {
        mPage = 1;


        String url = Api.getHotList(mPage,48);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<HotResponse>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Logger.d("loading...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Logger.d("onAfter");
            }

            @Override
            public void onError(final Request request, final Exception e) {
                Logger.d(e.toString());
                if (isAdded())
                    ToastUtils.showLongToast(getActivity(), R.string.please_check_network);
            }

            @Override
            public void onResponse(HotResponse response) {
                // Drops the reply when the activity is gone so that no views of a finishing screen
                // are updated.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response != null && response.getCode().equals("0")) {
                    if (response.getData() != null && !response.getData().isEmpty()) {
                        recyclerAdapter.setList(response.getData());
                        mPage++;

                    }

                }
            }
        });


    }


    /**
     * Picks the hot or new URL by type and requests page mPage at 48 per page. For example, after
     * refresh has loaded page 1, mPage is 2 and this call requests page 2.
     */
    private void loadMore() {

        String url = type==TYPE_HOT ?Api.getHotList(mPage,48) : Api.getNewList(mPage,48);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<HotResponse>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Logger.d("loading...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Logger.d("onAfter");
            }

            @Override
            public void onError(final Request request, final Exception e) {
                Logger.d(e.toString());

                // A network error reports no data, which ends further load-more requests.
                endlessRecyclerViewAdapter.onDataReady(false);
                if(isAdded())
                    ToastUtils.showLongToast(getActivity(), R.string.please_check_network);

            }

            @Override
            public void onResponse(HotResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response != null && response.getCode().equals("0")) {
                    if ( response.getData() != null && !response.getData().isEmpty()) {
                        // The page advances only on a non-empty page. An empty or failed page
                        // leaves it unchanged and ends the appending.
                        mPage++;
                       recyclerAdapter.append(response.getData());

                        endlessRecyclerViewAdapter.onDataReady(true);
                        return;
                    }

                }
                // Reached for a null response, a code other than "0", or null or empty data.
                endlessRecyclerViewAdapter.onDataReady(false);
            }
        });

    }


    /**
     * Stores each advertisement by its code, and codes other than the two banners are ignored.
     * Once both slots hold an advertisement, every call inflates a fresh header. The header is
     * handed to the endless adapter only when both file paths are set.
     */
    @Override
    public void showAdvertise(final Advertise advertise) {

        if (advertise != null) {
            if (advertise.getCode().equals("GAME_BANNER_1")) {
                firstAdvertise = advertise;

            } else if (advertise.getCode().equals("GAME_BANNER_2")) {
                secondAdvertise = advertise;
            }
            if (firstAdvertise != null && secondAdvertise != null) {

                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_advertise, null, false);

                // Example: if the stored "show_ad" count is 2 and the condition returns 3, the
                // header gets height 0. It is still attached but takes no space.
                int shouldShow = SettingUtils.getSharedPreferences(getActivity(), "show_ad", 0);
                if (shouldShow >= AdvertiseManager.getAdShowCondition(getActivity().getApplicationContext()))
                    headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                else
                    headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));

                if(firstAdvertise.getFilePath() != null && secondAdvertise.getFilePath() != null)
                    endlessRecyclerViewAdapter.setHeaderView(headerView);

            }
        }

    }

    @Override
    public void hideAdvertise(Request request) {
    }


    /**
     * Opens WebViewActivity with the title and url passed as extras under those key names.
     */
    private void startWebView(String title, String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);

    }
}
