/*
 * Shows a list of expression articles fetched from one of two endpoints, picked by type, with an
 * optional advert header above the rows. onCreate restores the type, registers with EventBus and
 * asks the presenter for two banners; showAdvertise keeps each banner by its code and attaches the
 * header once both are present. getData fetches the list asynchronously, marks each article whose
 * unzip folder exists as downloaded, and builds the adapter. EventBus handlers later reset rows,
 * mark rows as downloaded or set the unlock flag on that same adapter. Tapping a row opens the
 * detail screen for its article.
 */
package com.prinetix.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.activity.WebViewActivity;
import com.prinetix.www.adapter.ExpListAdapter;
import com.prinetix.www.api.Api;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.Advertise;
import com.prinetix.www.bean.Article;
import com.prinetix.www.bean.ArticleListResponse;
import com.prinetix.www.bean.Event;
import com.prinetix.www.bean.UpdateDeleteEvent;
import com.prinetix.www.presenter.AdvertisePresenter;
import com.prinetix.www.utils.AdvertiseManager;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.SettingUtils;
import com.prinetix.www.view.AdvertiseView;
import com.prinetix.www.widget.NorriraAdView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ExpressionListFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, AdvertiseView {

    ListView exListView;
    TextView emptyView;
    ExpListAdapter adapter;
    /**
     * 0 selects the plain list endpoint and any other value the hot list; onSaveInstanceState and
     * onCreate carry it across recreation.
     */
    int type = 0;
    AdvertisePresenter presenter;
    /**
     * Banners delivered through showAdvertise; the header is built only once both fields are
     * non-null.
     */
    Advertise firstAdvertise;
    Advertise secondAdvertise;
    /**
     * The header currently attached to the list, kept so a later showAdvertise call can remove it
     * before adding a replacement.
     */
    View headerView;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Any type other than 0 maps to the hot list, so 1 and 2 both give the hot list path.
     */
    private String getUrlForType(int type) {
        return type == 0 ?
                Api.getRequsetBaseUrl("/api/bq/article/list.html") :
                Api.getRequsetBaseUrl("/api/bq/article/hotList.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets its type back from the bundle, so getData keeps using the same
        // endpoint; a fresh fragment keeps whatever setType gave it.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }

        //register eventbus
        EventBus.getDefault().register(this);

        // Both banner requests are started here; showAdvertise accepts their results in either
        // order.
        presenter = new AdvertisePresenter(getActivity(), this);
        presenter.getGameOneAdvertise();
        presenter.getGameTwoAdvertise();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 3 resets matching rows to download state 1 with progress 0 and refreshes only those
     * rows. Every row, the last included, is checked.
     */
    public void onEventMainThread(UpdateDeleteEvent event) {
        if (event.getType() == 3) {
            if (adapter != null && !adapter.isEmpty()) {
                // Rows are matched by id, so every row holding this article is reset, not only the
                // first match.
                Article article = event.getArticle();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (article.getId() == adapter.getItem(i).getId()) {
                        adapter.getItem(i).setDownloadState(1);
                        adapter.getItem(i).setIsDownload(false);
                        adapter.getItem(i).setProgress(0);
                        // Only row i is passed to updateView, rather than refreshing the whole
                        // list.
                        adapter.updateView(i, 0);
                    }
                }
            }
        }
    }

    public void onEventMainThread(Event event) {
        // Type 5 turns on the adapter's unlock flag and redraws every row; type 2 checks the unzip
        // folder again for each article.
        if (event.getType() == 5) {
            // Events that arrive before the first successful response find no adapter and are
            // dropped.
            if (adapter != null && !adapter.isEmpty()) {
                adapter.setUnlock(true);
                adapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 2) {
            if (adapter != null && !adapter.isEmpty()) {
                for (int i = 0; i < adapter.getExpressions().size(); i++) {
                    // An article counts as downloaded when a directory named by its id exists
                    // under Config.UNZIP_PATH, e.g. id 42 maps to UNZIP_PATH/42; a plain file with
                    // that name does not count.
                    File unzipFolder = new File(Config.UNZIP_PATH + File.separator + adapter.getExpressions().get(i).getId());
                    if (unzipFolder.exists() && unzipFolder.isDirectory()) {
                        adapter.getExpressions().get(i).setIsDownload(true);
                        adapter.getExpressions().get(i).setDownloadState(3);
                        adapter.getExpressions().get(i).setProgress(100);
                        // Rows with a folder get state 3, progress 100 and lock 0; rows without
                        // one keep their current state, unlike getData, which sets them to 1.
                        adapter.getExpressions().get(i).setBisLock(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_ex_list;
    }

    @Override
    protected void findViews(View view) {
        exListView = (ListView) view.findViewById(R.id.ex_list);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
    }

    @Override
    protected void setListenter() {
        exListView.setOnItemClickListener(this);
        // The empty view is shown after an error or an empty response, so tapping it runs the
        // fetch again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void getData() {
        // The callbacks drive the loading dialog and the empty view: onBefore shows the dialog and
        // hides the empty view, onAfter dismisses the dialog, and onError or an empty response
        // shows the empty view again.
        OkHttpClientManager.getAsyn(getUrlForType(getType()), new OkHttpClientManager.ResultCallback<ArticleListResponse>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

                Logger.d("loading...");
                showLoadingDialog();
                hide(emptyView);
            }

            @Override
            public void update(long total, long current, boolean isDownload) {
                super.update(total, current, isDownload);
            }

            @Override
            public void onAfter() {
                super.onAfter();

                Logger.d("Sample-okHttp");
                dismissLoadingDialog();
            }

            @Override
            public void onError(Request request, Exception e) {
                Logger.d(e.toString());

                show(emptyView);
            }

            @Override
            public void onResponse(ArticleListResponse response) {
                Logger.d(String.valueOf(response));
                Logger.json(JSON.toJSONString(response));

                // A null response, a null list and an empty list are all treated as empty.
                if (response == null || response.getData() == null || response.getData().isEmpty()) {
                    show(emptyView);
                } else {
                    // The adapter is built only from the first non-empty response; later
                    // responses, such as a retry, only hide the empty view.
                    if (adapter == null) {
                        for (int i = 0; i < response.getData().size(); i++) {
                            File unzipFolder = new File(Config.UNZIP_PATH + File.separator + response.getData().get(i).getId());
                            if (unzipFolder.exists() && unzipFolder.isDirectory()) {
                                response.getData().get(i).setIsDownload(true);
                                response.getData().get(i).setDownloadState(3);
                                response.getData().get(i).setProgress(100);
                                response.getData().get(i).setBisLock(0);
                            } else {
                                // Articles with no unzip folder start in download state 1, the
                                // same state a type 3 UpdateDeleteEvent resets rows to.
                                response.getData().get(i).setDownloadState(1);
                            }
                        }
                        // The unlock flag comes from shared preferences with false as the default
                        // and is passed to the adapter once, when it is built.
                        boolean unlock = (boolean) SettingUtils.getSharedPreferences(getActivity(), "unlock", false);
                        adapter = new ExpListAdapter(getActivity(), exListView, response.getData(), type, unlock);
                        exListView.setAdapter(adapter);
                    }
                    hide(emptyView);
                }
            }
        });
    }

    /**
     * The list position counts the advert header once it is added, so the header count is taken
     * off before the adapter is asked; a tap on the header itself opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= exListView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }

        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("articleId", adapter.getItem(position).getId());
        // articleItemId is added only when the article has an item view; otherwise the detail
        // screen receives only articleId.
        if (adapter.getItem(position).getItemView() != null) {
            intent.putExtra("articleItemId", adapter.getItem(position).getItemView().getId());
        }
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putInt("type", type);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the page timing that onResume starts, both keyed by the class's simple name.
        MobclickAgent.onPageEnd(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void showAdvertise(final Advertise advertise) {
        if (advertise != null) {
            // Each banner is stored by its code; an advert with any other code leaves both fields
            // unchanged.
            if (advertise.getCode().equals("GAME_BANNER_1")) {
                firstAdvertise = advertise;
            } else if (advertise.getCode().equals("GAME_BANNER_2")) {
                secondAdvertise = advertise;
            }

            if (firstAdvertise != null && secondAdvertise != null) {
                // A new header view is inflated on every call; the header already attached, if
                // any, is removed before it is added, so the list holds one header at most.
                View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_advertise, null, false);
                // The header is attached only when both banners have a file path; otherwise the
                // newly inflated view is never added.
                if (firstAdvertise.getFilePath() != null && secondAdvertise.getFilePath() != null) {
                    if (exListView.getHeaderViewsCount() > 0) {
                        exListView.removeHeaderView(headerView);
                    }
                    headerView = header;
                    exListView.addHeaderView(headerView);

                    final NorriraAdView ad = (NorriraAdView) headerView.findViewById(R.id.adView);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ad.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;

                    // The advert shows at its natural height only when the stored show_ad count
                    // (default 0) reaches the threshold from AdvertiseManager; below it the height
                    // is 0. For example, a count of 2 against a threshold of 3 leaves the header
                    // attached but taking no space.
                    int condition = SettingUtils.getSharedPreferences(getActivity(), "show_ad", 0);
                    if (condition >= AdvertiseManager.getAdShowCondition(getActivity().getApplicationContext())) {
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.height = 0;
                    }
                    ad.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void hideAdvertise(Request request) {
    }

    private void startWebView(String title, String uri) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", uri);
        startActivity(intent);
    }
}
