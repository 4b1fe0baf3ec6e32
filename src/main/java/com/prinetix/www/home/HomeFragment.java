/*
 * Shows one feed as rows in a vertical LinearLayout, loaded ten at a time. A footer text shows the
 * load state and, when tapped, requests the next page. getData resets paging and the video list.
 * loadPage blocks overlapping or pointless requests, and its main-thread handler appends rows,
 * advances page and decides whether more exist. Video rows keep their player in videoLayouts so
 * pauseVideo can stop them when the hosting tab hides. On the first page, a one-time guide dialog
 * may point at the first row's up button.
 */
package com.prinetix.www.home;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.home.bean.ArticleListResponse;
import com.prinetix.www.home.bean.ArticleView;
import com.prinetix.www.home.http.BXHttpAgent;
import com.prinetix.www.home.http.HttpParams;
import com.prinetix.www.home.http.JsonResponseHandler;
import com.prinetix.www.home.utils.SettingUtils;
import com.prinetix.www.home.widght.FullscreenVideoLayout;
import com.prinetix.www.home.widght.GuideUpAndDownDialog;
import com.prinetix.www.home.widght.ShareJieFuDialog;
import com.prinetix.www.utils.FrescoManager;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 一个内容页：按 type（0 精选、1 图片、2 视频、3 最新、4 最热）分页加载 article/list.html
 */
public class HomeFragment extends BaseFragment {

    /**
     * The pager adapter sets this argument to the page index; initViews reads it.
     */
    public static final String KEY_TYPE = "type";
    /**
     * Also marks the last page: a reply with fewer items than this means there is nothing more.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Preference that defaults to true and is set to false once the guide has been scheduled.
     */
    private static final String KEY_SHOW_GUIDE = "show_guide";

    LinearLayout homeList;
    TextView homeMore;

    private int type;
    private int page;
    /**
     * True while a request is in flight, so a second footer tap cannot request the same page
     * twice.
     */
    private boolean loading;
    private boolean noMore;
    private List<FullscreenVideoLayout> videoLayouts = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void findViews(View root) {
        homeList = (LinearLayout) root.findViewById(R.id.home_list);
        homeMore = (TextView) root.findViewById(R.id.home_more);
    }

    @Override
    protected void setListenter() {
        homeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    @Override
    protected void initViews() {
        // Without arguments the page shows type 0. init loads the base URL that every post in
        // loadPage depends on.
        type = getArguments() != null ? getArguments().getInt(KEY_TYPE) : 0;
        BXHttpAgent.init(getActivity());
    }

    @Override
    protected void getData() {
        // Paging starts over from page 0, with the end-of-list flag and the tracked players
        // cleared.
        page = 0;
        noMore = false;
        videoLayouts.clear();
        loadPage();
    }

    private void loadPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        homeMore.setText(R.string.jiefu_loading);
        BXHttpAgent.post("article/list.html", HttpParams.getArticleListParams(type, page, PAGE_SIZE),
                new JsonResponseHandler<ArticleListResponse>(ArticleListResponse.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArticleListResponse response) {
                        // loading is cleared before the view check, so a reply that arrives after
                        // the views are gone does not block later loads.
                        loading = false;
                        if (getView() == null) {
                            return;
                        }
                        // Only code "0" with data counts as a page. Otherwise page stays the same,
                        // so the next footer tap retries that page.
                        if (response == null || !"0".equals(response.getCode()) || response.getData() == null) {
                            homeMore.setText(R.string.jiefu_load_failed);
                            return;
                        }
                        // Taken before page++, so the guide check below knows this reply was page
                        // 0.
                        boolean firstPage = page == 0;
                        for (ArticleView article : response.getData()) {
                            homeList.addView(createItemView(article));
                        }
                        page++;
                        // With 10 items more may exist and the footer offers more. With 7, noMore
                        // stops loadPage. If the last page was exactly 10 items, the next request
                        // returns 0, which is below 10 and ends paging.
                        noMore = response.getData().size() < PAGE_SIZE;
                        homeMore.setText(noMore ? R.string.jiefu_no_more : R.string.jiefu_load_more);
                        if (firstPage && homeList.getChildCount() > 0) {
                            // The guide points at the up button of the first row on the page.
                            showGuideOnFirstUse(homeList.getChildAt(0).findViewById(R.id.up));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArticleListResponse errorResponse) {
                        loading = false;
                        if (getView() != null) {
                            homeMore.setText(R.string.jiefu_load_failed);
                        }
                    }
                });
    }

    private View createItemView(final ArticleView article) {
        // Inflated against homeList without attaching, so the row gets homeList's layout params
        // and loadPage adds it.
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_home, homeList, false);
        ((TextView) item.findViewById(R.id.item_title)).setText(article.getTitle());
        SimpleDraweeView pic = (SimpleDraweeView) item.findViewById(R.id.item_pic);
        FrameLayout videoContainer = (FrameLayout) item.findViewById(R.id.item_video);
        if (article.isVideo()) {
            pic.setVisibility(View.GONE);
            // The player needs the activity: its traffic warning is an AlertDialog and full screen
            // moves it into the activity's content view.
            FullscreenVideoLayout videoLayout = new FullscreenVideoLayout(getActivity());
            videoLayout.setActivity(getActivity());
            videoContainer.addView(videoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A bad source is only logged, so one broken video does not stop the rest of the page
            // from being built.
            try {
                videoLayout.setVideoPath(article.getItemView().getGifPath());
            } catch (Exception e) {
                Logger.d("video source %s", e.toString());
            }
            videoLayout.setPlayInfo(article.getPlayCount(), formatDuration(article.getDuration()));
            videoLayout.setIShareVideoListener(new FullscreenVideoLayout.IShareVideoListener() {
                @Override
                public void onShareVideo() {
                    new ShareJieFuDialog(getActivity(), article).show();
                }
            });
            // Kept so pauseVideo can reach every player on this page.
            videoLayouts.add(videoLayout);
        } else {
            videoContainer.setVisibility(View.GONE);
            // GIF items show the animated file from the item view; all other non-video items show
            // the main picture.
            FrescoManager.displayImage(article.isGif() ? article.getItemView().getGifPath() : article.getMainPicPath(), pic);
        }
        item.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareJieFuDialog(getActivity(), article).show();
            }
        });
        return item;
    }

    /**
     * 秒数显示为 "01:05" 或 "1:02:05"
     */
    private static String formatDuration(int seconds) {
        // 7384 seconds gives h = 2, m = 123 % 60 = 3, s = 4, so "2:03:04". 125 seconds gives h = 0
        // and the short form "02:05". Locale.US keeps the digits ASCII.
        int h = seconds / 3600;
        int m = (seconds / 60) % 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The guide shows once, on the page the user sees, pointing at the first item's up button:
     * x is the button's left edge and y its bottom edge in the window.
     */
    private void showGuideOnFirstUse(final View upView) {
        // Returns if this page is not the one the user sees, or if the guide was already shown.
        if (!getUserVisibleHint() || !SettingUtils.getSharedPreferences(getActivity(), KEY_SHOW_GUIDE, true)) {
            return;
        }
        Fragment parent = getParentFragment();
        // A hidden parent, such as the home tab when another tab is chosen, means the page is not
        // on screen.
        if (parent != null && parent.isHidden()) {
            return;
        }
        // The flag is cleared before the dialog is posted, so another page finishing its first
        // load cannot schedule a second guide.
        SettingUtils.setEditor(getActivity(), KEY_SHOW_GUIDE, false);
        // Posting waits for the row's layout, so getLocationInWindow and getHeight return real
        // values.
        upView.post(new Runnable() {
            @Override
            public void run() {
                // The activity may have gone away while the post was waiting.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                int[] location = new int[2];
                upView.getLocationInWindow(location);
                new GuideUpAndDownDialog(getActivity(), location[0], location[1] + upView.getHeight()).show();
            }
        });
    }

    /**
     * 暂停本页正在播放的视频
     */
    public void pauseVideo() {
        for (FullscreenVideoLayout videoLayout : videoLayouts) {
            // Only players in the STARTED state are paused; the others are left as they are.
            if (videoLayout.getCurrentState() == FullscreenVideoLayout.State.STARTED) {
                videoLayout.pause();
            }
        }
    }
}
