/*
 * Runs the personal page: rows that open favourites, downloads, a cache-clearing dialog, the app's
 * store page, a share dialog, or web pages for three games. Every tap reaches one onClick, which
 * switches on the view id. The views in the @Bind fields are filled by the binder class. onResume
 * measures the Fresco disk cache again each time the page is shown and writes the size to the
 * cacheSize label; confirming the clear-cache dialog sets that label to 0M.
 */
package com.prinetix.www.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.activity.MyDownloadActivity;
import com.prinetix.www.activity.MyFavouriteActivity;
import com.prinetix.www.activity.WebViewActivity;
import com.prinetix.www.home.utils.ToastUtils;
import com.prinetix.www.utils.AbFileUtil;
import com.prinetix.www.widget.AppShareDialog;
import com.prinetix.www.widget.Topbar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.topbar)
    Topbar topbar;
    @Bind(R.id.myFavorite)
    RelativeLayout myFavorite;
    @Bind(R.id.myDownloaded)
    RelativeLayout myDownloaded;
    @Bind(R.id.cleanCache)
    RelativeLayout cleanCache;
    @Bind(R.id.good_comment)
    RelativeLayout goodComment;
    @Bind(R.id.share_app)
    RelativeLayout shareApp;
    @Bind(R.id.cacheSize)
    TextView cacheSize;
    @Bind(R.id.guaishou)
    RelativeLayout guaishou;
    @Bind(R.id.shacheng)
    RelativeLayout shacheng;
    @Bind(R.id.gameCenter)
    RelativeLayout gameCenter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void findViews(View view) {
        // Only the title icon is set here; this reads topbar, so it depends on the binder having
        // filled that field first.
        topbar.getTitle().setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_wodebiaoqing, 0, 0, 0);
    }

    @Override
    protected void setListenter() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void getData() {
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        // Refreshing on every resume keeps the label current after other screens add images to the
        // cache.
        resetHuancunLayout(cacheSize);
    }

    @OnClick({R.id.myFavorite, R.id.myDownloaded, R.id.cleanCache, R.id.good_comment, R.id.share_app, R.id.gameCenter,
    R.id.guaishou, R.id.shacheng})
    @Override
    public void onClick(View view) {
        // The switch has no default, so a view with any other id does nothing.
        switch (view.getId()) {
            case R.id.myFavorite:
                Intent intent = new Intent(getActivity(), MyFavouriteActivity.class);
                startActivity(intent);
                break;
            case R.id.myDownloaded:
                Intent downloadIntent = new Intent(getActivity(), MyDownloadActivity.class);
                startActivity(downloadIntent);
                break;
            case R.id.cleanCache:
                new AlertDialog.Builder(getActivity()).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the search and back keys, so neither closes the
                        // dialog; the buttons remain the way out.
                        return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
                    }
                })
                        .setTitle("删除缓存")
                        .setMessage("是否删除全部缓存？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only Fresco's disk caches are cleared, and the label is
                                        // set to 0M directly rather than measured again.
                                        Fresco.getImagePipeline().clearDiskCaches();
                                        cacheSize.setText("0M");
                                        ToastUtils.showShortToast(getActivity(), "缓存已清除");
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 不删除cache
                                        dialog.dismiss();
                                    }
                                }).setCancelable(true).show();
                break;
            case R.id.good_comment:
                try {
                    // The market: URI asks for this app's own store page; if no app can handle it,
                    // startActivity throws and the catch shows a toast instead.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent good_comment_intent = new Intent(Intent.ACTION_VIEW, uri);
                    good_comment_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(good_comment_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "您没有安装应用市场");
                }
                break;
            case R.id.share_app:
                new AppShareDialog(getActivity()).show();
                break;
            case R.id.gameCenter:
                // Each game row opens WebViewActivity with a fixed title and a fixed address.
                startWebView(getActivity(), "游戏大厅", "http://game.11h5.com/?chid=134");
                break;
            case R.id.guaishou:
                startWebView(getActivity(), "怪兽必须死", "http://play.11h5.com/legend/?chid=134");
                break;
            case R.id.shacheng:
                startWebView(getActivity(), "决战沙城", "http://union.11h5.com/login.html?gameid=123&chid=134");
                break;
        }
    }

    /**
     * Builds the intent from the given context but starts it through the fragment, passing the
     * title and url extras.
     */
    private void startWebView(Context context, String title, String uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", uri);
        startActivity(intent);
    }

    /**
     * A size above zero is formatted by AbFileUtil.formetFileSize; zero or a negative value shows
     * 0M.
     */
    private void resetHuancunLayout(TextView huancunView) {
        long mFrescoDskCacheSize = getFrescoCacheSize();
        if (mFrescoDskCacheSize > 0) {
            huancunView.setText(AbFileUtil.formetFileSize(mFrescoDskCacheSize));
        } else {
            huancunView.setText("0M");
        }
    }

    /**
     * Static, so it reads Fresco's main disk cache size without any fragment state.
     */
    public static long getFrescoCacheSize() {
        return Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize();
    }
}
