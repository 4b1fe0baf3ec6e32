/*
 * Shows one article of GIF pictures as a thumbnail grid and a swipeable pager over the same items,
 * with a like counter and buttons that favorite the current picture or share it to WeChat, QQ or
 * Weibo. updateUI reads the article id from the intent, and getData loads the article
 * asynchronously; the first successful response creates both adapters. After that, clicks and page
 * changes keep currentIndex, item, the like label and the grid selection in step. currentIndex
 * counts grid positions, which run one ahead of pager pages. Sharing first produces share.gif on
 * external storage, either from the unzipped download or from Fresco's encoded cache, and Weibo
 * adds an SSO authorization step whose result returns through onActivityResult.
 */
package com.prinetix.www.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.prinetix.lib.activity.BaseActivity;
import com.prinetix.lib.utils.NetWorkUtils;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.adapter.AllExpressionAdapter;
import com.prinetix.www.adapter.PictureAdapter;
import com.prinetix.www.api.Api;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleDetailResponse;
import com.prinetix.www.bean.ArticleDetailView;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.bean.Event;
import com.prinetix.www.share.AccessTokenKeeper;
import com.prinetix.www.share.EmojiShareContent;
import com.prinetix.www.share.IShareManager;
import com.prinetix.www.share.QQImageShareContent;
import com.prinetix.www.share.QQShareManager;
import com.prinetix.www.share.WechatShareManager;
import com.prinetix.www.utils.AdvertiseManager;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.SettingUtils;
import com.prinetix.www.utils.StatManager;
import com.prinetix.www.widget.NorriraAdView;
import com.prinetix.www.widget.MyGridView;
import com.prinetix.www.widget.ShareDialog;
import com.prinetix.www.widget.Topbar;
import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.orhanobut.logger.Logger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Listens to both grid item clicks and pager page changes, so the two views drive each other
 * through onItemClick and onPageSelected.
 */
public class DetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    @Bind(R.id.topbar)
    Topbar topbar;
    @Bind(R.id.exp_title)
    TextView expTitle;
    @Bind(R.id.backforward)
    ImageView backforward;
    @Bind(R.id.forward)
    ImageView forward;
    @Bind(R.id.fav_times)
    TextView favTimes;
    @Bind(R.id.allExpression)
    MyGridView allExpression;
    @Bind(R.id.sendToWechat)
    TextView sendToWechat;
    /**
     * This field has no annotation, so the view binder leaves it alone; findViews looks it up by
     * id instead.
     */
    TextView sendToQQ;
    @Bind(R.id.adView)
    NorriraAdView adView;
    /**
     * The grid adapter and the pager adapter cover the same item list. Both are created together
     * in getData's first successful response and stay null before it.
     */
    AllExpressionAdapter adapter;
    /**
     * Holds the last loaded article; onViewClick and the top bar share button do nothing useful
     * while it is null.
     */
    ArticleDetailView detailView;
    PictureAdapter pictureAdapter;
    @Bind(R.id.sendToWeibo)
    TextView sendToWeibo;
    @Bind(R.id.like)
    TextView like;
    @Bind(R.id.viewpager_pic)
    ViewPager viewpagerPic;
    /**
     * Grid position of the current picture. The pager page is currentIndex - 1, so the lowest
     * value, 1, means pager page 0.
     */
    int currentIndex = 1;
    int articleId = 0;
    int articleItemId = 0;
    /**
     * Weibo token from the latest successful authorization; shareGifToWeibo uploads with it.
     */
    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
    /**
     * A new handler is created for each Weibo share and kept here, so onActivityResult can hand
     * the SSO result back to it.
     */
    private SsoHandler mSsoHandler;
    private static final DefaultExecutorSupplier executorSupplier = new DefaultExecutorSupplier(4);
    /**
     * Set when the article's pictures exist unzipped under Config.UNZIP_PATH, or when an event of
     * type 4 arrives. The share buttons then try the local file first.
     */
    boolean isDownload = false;
    boolean hasClickedFav = false;
    /**
     * The picture that the like label and the favorite action refer to. It is set to the first
     * item on load and replaced on each grid tap or page change.
     */
    ArticleItemView item;
    @Bind(R.id.shareDivider)
    View shareDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Weibo auth object is built once per activity and reused by every SsoHandler that a
        // share creates.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Registering here is paired with unregistering in onDestroy; without that, the bus would
        // keep delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events can arrive before the article has loaded, when adapter and pictureAdapter are still
     * null; then only isDownload is kept, and the first load reads the rest.
     */
    public void onEventMainThread(final Event event) {
        switch (event.getType()) {
            case 4:
                isDownload = true;
                if (adapter != null) adapter.setDownloaded(true);
                break;
            case 5:
                // adapter and pictureAdapter are always created together, so checking one covers
                // both.
                if (adapter == null) break;
                // Both adapters are unlocked and redrawn, so the grid and the pager show the
                // unlocked state at once.
                adapter.setLock(false);
                pictureAdapter.setLock(false);
                adapter.notifyDataSetChanged();
                pictureAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_detail);
    }

    @Override
    protected void findViews() {
        // setListener attaches a click listener to this view, so the view has to be found first.
        sendToQQ = (TextView) findViewById(R.id.sendToQQ);
    }

    @Override
    protected void setListener() {
        topbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        allExpression.setOnItemClickListener(this);
        // onViewClick has a case for each of these view ids.
        favTimes.setOnClickListener(this);
        sendToQQ.setOnClickListener(this);
        sendToWechat.setOnClickListener(this);
        sendToWeibo.setOnClickListener(this);
        backforward.setOnClickListener(this);
        forward.setOnClickListener(this);
    }

    @Override
    protected void updateUI() {
        topbar.getTitle().setText(R.string.title_detail);
        topbar.getLeftView().setText(R.string.back);
        topbar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.fanhui, 0, 0, 0);
        topbar.getRightView().setText(R.string.share);
        topbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing through the dialog needs both a network connection and a loaded article,
                // and each missing condition gets its own toast.
                if (!NetWorkUtils.isConnected(DetailActivity.this)) {
                    ToastUtils.showLongToast(DetailActivity.this, R.string.can_not_share_for_no_network);
                } else if (detailView == null) {
                    ToastUtils.showLongToast(DetailActivity.this, R.string.can_not_share);
                } else {
                    ShareDialog shareDialog = new ShareDialog(DetailActivity.this, detailView);
                    shareDialog.show();
                }
            }
        });

        // An article id of 0 closes the screen without loading anything; 0 is also the value used
        // when the extra is missing.
        articleId = getIntent().getIntExtra("articleId", 0);
        articleItemId = getIntent().getIntExtra("articleItemId", 0);
        if (articleId == 0) {
            finish();
        } else {
            getData(String.valueOf(articleId));
        }
    }

    /**
     * Called on every successful load. The like label comes from item, which is still null on the
     * first load; getData fills item and the label right after this call.
     */
    private void updateDetailView(ArticleDetailView detailView) {
        if (detailView != null) {
            expTitle.setText(detailView.getIntro());
            viewpagerPic.setCurrentItem(currentIndex);
            topbar.getTitle().setText(detailView.getTitle());
        }
        if (item != null) {
            favTimes.setText("" + item.getLikeNum());
        }
    }

    private void getData(final String articleId) {
        // The article id is sent as the id query parameter of the detail endpoint.
        String url = Api.getRequsetBaseUrl("/api/bq/article/detail.html?id=" + articleId);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<ArticleDetailResponse>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ArticleDetailResponse response) {
                // A response without data, or with a null or empty item list, is ignored, and any
                // article already shown stays on screen.
                if (response != null && response.getData() != null && response.getData().getItemViewList() != null && !response.getData().getItemViewList().isEmpty()) {
                    detailView = response.getData();
                    updateDetailView(detailView);
                    // Adapters are built only on the first successful response. Later responses
                    // refresh the title and intro through updateDetailView but keep the existing
                    // lists.
                    if (adapter == null) {
                        // A directory named after the article id under Config.UNZIP_PATH means the
                        // pictures were already unzipped.
                        File file = new File(Config.UNZIP_PATH + File.separator + response.getData().getId());
                        if (file.exists() && file.isDirectory()) {
                            isDownload = true;
                        }
                        // isLock holds the saved unlock preference. hasAd is true only when that
                        // preference is false and the article is locked. For example, preference
                        // false with a locked article gives true, and preference true gives false
                        // whatever the article says.
                        boolean isLock = (Boolean) SettingUtils.getSharedPreferences(DetailActivity.this, "unlock", false);
                        boolean hasAd = false;
                        if (isLock || !detailView.isLock()) {
                            hasAd = false;
                        } else {
                            hasAd = true;
                        }
                        adapter = new AllExpressionAdapter(DetailActivity.this, response.getData().getItemViewList(), isDownload, response.getData(), hasAd);
                        allExpression.setAdapter(adapter);
                        // The like label starts on the first item. When the pager opens at another
                        // page, onPageSelected replaces item.
                        item = response.getData().getItemViewList().get(0);
                        // The pager adapter also receives the position of articleItemId;
                        // getArticleItemPosition turns an id that no item has into 0.
                        pictureAdapter = new PictureAdapter(DetailActivity.this, response.getData().getItemViewList(), isDownload, hasAd, getArticleItemPosition(articleItemId, response.getData().getItemViewList()));
                        viewpagerPic.setAdapter(pictureAdapter);
                        viewpagerPic.setOnPageChangeListener(DetailActivity.this);
                        favTimes.setText("" + item.getLikeNum());
                        // The page change listener was attached just above, so opening at a
                        // nonzero page fires onPageSelected, which moves currentIndex, item and
                        // the grid selection to match.
                        viewpagerPic.setCurrentItem(getArticleItemPosition(articleItemId, response.getData().getItemViewList()));
                        // The ad view appears once the stored show_ad count reaches the threshold
                        // from AdvertiseManager. For example, count 3 with threshold 3 shows it,
                        // and count 2 hides it.
                        int showAd = SettingUtils.getSharedPreferences(DetailActivity.this, "show_ad", 0);
                        if (showAd >= AdvertiseManager.getAdShowCondition(DetailActivity.this)) {
                            adView.setVisibility(View.VISIBLE);
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onBefore and onAfter wrap the request with the loading dialog, shown before it
                // and dismissed after it.
                dismissLoadingDialog();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showLoadingDialog();
            }
        });
    }

    // Position of the item with the given id in the list, 0 if not found
    private int getArticleItemPosition(int itemId, List<ArticleItemView> itemViewList) {
        int pos = 0;
        if (itemViewList != null && !itemViewList.isEmpty()) {
            // The first match wins. For example, ids [7, 9, 9] with itemId 9 give 1, and a null or
            // empty list gives 0 without looping.
            for (int i = 0; i < itemViewList.size(); i++) {
                if (itemId == itemViewList.get(i).getId()) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    // Copies the encoded image from the Fresco pipeline to share.gif on external storage
    private void getCache(String url, final OnGetPictureFileListener listener) {
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .build();
        ImagePipeline mImagePipeline = Fresco.getImagePipeline();
        // Encoded bytes are requested, not a decoded bitmap, so the file written below holds the
        // image as fetched.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = mImagePipeline.fetchEncodedImage(imageRequest, this);

        DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Intermediate results from progressive loading are skipped, and only the finished
                // result is written.
                if (!dataSource.isFinished()) {
                    Logger.d("cache", "return");
                    return;
                }
                // The reference from getResult must be closed in the finally block so the pooled
                // buffer goes back to its pool.
                CloseableReference<PooledByteBuffer> buffRef = dataSource.getResult();
                if (buffRef != null) {
                    PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffRef.get());
                    try {
                        ImageFormatChecker.getImageFormat(is);
                        // Every call writes to the same share.gif and overwrites the previous one.
                        // The format check result is not used to pick the name.
                        File file = new File(Environment.getExternalStorageDirectory(), "share.gif");
                        FileUtils.copyInputStreamToFile(is, file);
                        // The listener runs on the background executor thread, not on the UI
                        // thread.
                        if (listener != null) {
                            listener.onGetPictureFile(file);
                        }
                    } catch (IOException e) {
                        Logger.d("cache", "ioexception");
                        // This subscriber runs off the UI thread, so the toast is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(DetailActivity.this, R.string.share_failed);
                            }
                        });
                    } finally {
                        Closeables.closeQuietly(is);
                        CloseableReference.closeSafely(buffRef);
                    }
                    Logger.d("cache", "end");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                Logger.d("cache", "cache failed");
            }

        };
        // One four-thread executor supplier serves every call.
        dataSource.subscribe(dataSubscriber, executorSupplier.forBackgroundTasks());
        Logger.d("cache", "cache end2");
    }

    @Override
    protected void onViewClick(View v) {
        // Every button here needs a loaded article and a current item, so all clicks are ignored
        // until the first successful load.
        if (detailView == null || item == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.backforward:
                // Steps back one grid position, never below 1, then shows pager page currentIndex
                // - 1. For example, 3 becomes 2 and page 1 is shown; 1 stays 1, page 0 is shown
                // and the first-page toast appears.
                currentIndex--;
                if (currentIndex < 1) {
                    currentIndex = 1;
                }
                viewpagerPic.setCurrentItem(currentIndex - 1);
                if (currentIndex == 1) {
                    ToastUtils.showShortToast(DetailActivity.this, R.string.already_first_page);
                }
                break;
            case R.id.forward:
                currentIndex++;
                // Clamped to adapter.getCount() - 1, the last picture: the grid has one extra
                // position at 0, so its count is one more than the number of pictures.
                if (currentIndex > adapter.getCount() - 1) {
                    currentIndex = adapter.getCount() - 1;
                }
                // For example, with getCount() 6, currentIndex 5 becomes 6 and is clamped back to
                // 5; page 4 is shown and the last-page toast appears.
                viewpagerPic.setCurrentItem(currentIndex - 1);
                if (currentIndex == adapter.getCount() - 1) {
                    ToastUtils.showShortToast(DetailActivity.this, R.string.already_last_page);
                }
                break;
            case R.id.sendToWechat:
                File gif = null;
                // The unzipped copy of the current item is preferred, but it counts only when
                // isDownload is set and the file exists.
                if (isDownload) {
                    File file = new File(Config.UNZIP_PATH + File.separator + detailView.getId(), item.getFileNameWithSuffix());
                    if (file.exists()) {
                        gif = file;
                    }
                }
                if (gif == null) {
                    // Otherwise the picture at currentIndex is fetched through Fresco into
                    // share.gif, and the share happens in the listener once that file is written.
                    getCache(adapter.getItem(currentIndex).getGifPath(), new OnGetPictureFileListener() {
                        @Override
                        public void onGetPictureFile(File file) {
                            WechatShareManager iShareManager = new WechatShareManager(DetailActivity.this);
                            iShareManager.share(new EmojiShareContent(detailView.getTitle(), detailView.getIntro(), detailView.getUrl(), file.getAbsolutePath(), file.getAbsolutePath()), 0, "emoji");
                            Logger.d("cache %s", "file");
                        }
                    });
                } else {
                    // The local file is copied to share.gif first so all three targets share from
                    // the same location. If the copy fails, a toast says so and nothing is sent.
                    File gifCopy = new File(Environment.getExternalStorageDirectory() + File.separator + "share.gif");
                    try {
                        FileUtils.copyFile(gif, gifCopy);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.share_failed);
                        break;
                    }
                    WechatShareManager iShareManager = new WechatShareManager(this);
                    iShareManager.share(new EmojiShareContent(detailView.getTitle(), detailView.getIntro(), detailView.getUrl(), gifCopy.getAbsolutePath(), gifCopy.getAbsolutePath()), 0, "emoji");
                }
                break;
            case R.id.sendToQQ:
                // The file is chosen the same way as in the WeChat case, and the share goes
                // through the QQ manager.
                File gif2 = null;
                if (isDownload) {
                    File file = new File(Config.UNZIP_PATH + File.separator + detailView.getId(), item.getFileNameWithSuffix());
                    if (file.exists()) {
                        gif2 = file;
                    }
                }
                if (gif2 == null) {
                    getCache(adapter.getItem(currentIndex).getGifPath(), new OnGetPictureFileListener() {
                        @Override
                        public void onGetPictureFile(File file) {
                            IShareManager iShareManager = new QQShareManager(DetailActivity.this);
                            iShareManager.share(new QQImageShareContent(detailView.getIntro(), file.getAbsolutePath()), 1);
                        }
                    });
                } else {
                    File gifCopy = new File(Environment.getExternalStorageDirectory() + File.separator + "share.gif");
                    try {
                        FileUtils.copyFile(gif2, gifCopy);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.share_failed);
                        break;
                    }
                    IShareManager iShareManager = new QQShareManager(this);
                    iShareManager.share(new QQImageShareContent(detailView.getIntro(), gifCopy.getAbsolutePath()), 1);
                }
                break;
            case R.id.sendToWeibo:
                // The file is chosen the same way again. Weibo needs authorization first, and
                // AuthListener uploads the file once it succeeds.
                File gif3 = null;
                if (isDownload) {
                    File file = new File(Config.UNZIP_PATH + File.separator + detailView.getId(), item.getFileNameWithSuffix());
                    if (file.exists()) {
                        gif3 = file;
                    }
                }
                if (gif3 == null) {
                    getCache(adapter.getItem(currentIndex).getGifPath(), new OnGetPictureFileListener() {
                        @Override
                        public void onGetPictureFile(final File file) {
                            // getCache calls the listener on a background thread, so creating the
                            // SsoHandler and starting authorization are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mSsoHandler = new SsoHandler(DetailActivity.this, mWeiboAuth);
                                        mSsoHandler.authorize(new AuthListener(file));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    File gifCopy = new File(Environment.getExternalStorageDirectory() + File.separator + "share.gif");
                    try {
                        FileUtils.copyFile(gif3, gifCopy);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.share_failed);
                        break;
                    }

                    // mSsoHandler is replaced on each share, so onActivityResult forwards to the
                    // latest authorization.
                    mSsoHandler = new SsoHandler(DetailActivity.this, mWeiboAuth);
                    mSsoHandler.authorize(new AuthListener(gifCopy));
                }
                break;
            case R.id.fav_times:
                onClickFav();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause are reported here and matched by page start and resume in onResume,
        // so each visible period is recorded under the class's simple name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    public void onClickFav() {
        // Creates the favorites directory when it is missing, before any copy or download goes
        // into it.
        File f = new File(Config.FAV_PATH);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        if (item != null) {
            // When Fresco already has the picture on disk, it is copied straight into the
            // favorites folder; otherwise it is downloaded there.
            File file = FrescoManager.getCachedImageOnDisk(Uri.parse(item.getGifPath()));
            if (file != null) {
                File toFile = new File(Config.FAV_PATH, item.getFileNameWithSuffix());
                // A file with the same name already in the folder counts as already favorited and
                // changes neither the counter nor the statistics.
                if (toFile.exists()) {
                    ToastUtils.showShortToast(DetailActivity.this, R.string.fav_already);
                } else {
                    com.prinetix.www.utils.FileUtils.copyFile(file, toFile);
                    ToastUtils.showShortToast(DetailActivity.this, R.string.fav_success);
                    // The like count is raised only locally on item, and the statistic is reported
                    // for the item's id.
                    item.setLikeNum(item.getLikeNum() + 1);
                    favTimes.setText("" + item.getLikeNum());
                    StatManager.statArticleItemLike(item.getId());
                }
            } else {
                File toFile = new File(Config.FAV_PATH, item.getFileNameWithSuffix());
                if (toFile.exists()) {
                    ToastUtils.showShortToast(DetailActivity.this, R.string.fav_already);
                } else {
                    // The counter and the statistic are updated when the download starts; the
                    // download callbacks only show toasts.
                    ToastUtils.showShortToast(DetailActivity.this, R.string.faving);
                    item.setLikeNum(item.getLikeNum() + 1);
                    favTimes.setText("" + item.getLikeNum());
                    StatManager.statArticleItemLike(item.getId());
                    OkHttpClientManager.getDownloadDelegate().downloadAsyn(item.getGifPath(), Config.FAV_PATH, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Logger.d("save error:" + e);
                            ToastUtils.showShortToast(DetailActivity.this, R.string.fav_failed);
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.d("save success:" + response);
                            ToastUtils.showShortToast(DetailActivity.this, R.string.fav_success);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSsoHandler is null until a Weibo share starts. Once it is set, it turns the returned
        // result into calls on its AuthListener.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public interface OnGetPictureFileListener {
        /**
         * Receives the written share.gif; when getCache calls it, it runs on a background thread.
         */
        void onGetPictureFile(File file);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid position 0 is not a picture. Any other position p selects pager page p - 1 without
        // animation; for example, tapping position 3 shows page 2.
        if (position == 0) {
            if (adapter.isDownloaded()) {
            }
        } else {
            currentIndex = position;
            item = (ArticleItemView) allExpression.getAdapter().getItem(position);

            // This jump also fires onPageSelected when the page changes, which sets the same
            // currentIndex and item again.
            viewpagerPic.setCurrentItem(currentIndex - 1, false);
            favTimes.setText("" + item.getLikeNum());
            adapter.setSelectedItem(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reverses the grid mapping: pager page 2 becomes grid position 3, and that item drives
        // the like label and the grid highlight.
        currentIndex = position + 1;

        item = (ArticleItemView) allExpression.getAdapter().getItem(currentIndex);
        favTimes.setText("" + item.getLikeNum());
        adapter.setSelectedItem(currentIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Posts the toast to the UI thread, so callbacks running on other threads can show messages.
     */
    public void toastInMainThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showShortToast(context, msg);
            }
        });
    }

    public void toastInMainThread(final Context context, final int msgId) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showShortToast(context, msgId);
            }
        });
    }

    // Weibo authorization callback; on success shares the given file to Weibo
    class AuthListener implements WeiboAuthListener {
        /**
         * The picture to upload once authorization completes.
         */
        private File file;

        public AuthListener(File file) {
            this.file = file;
        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session is saved and used for the upload. Any other result, a cancel,
            // or an SDK exception ends with the auth-failed toast and no upload.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(DetailActivity.this, mAccessToken);
                toastInMainThread(DetailActivity.this, R.string.auth_success);
                shareGifToWeibo(file);
            } else {
                String code = values.getString("code");
                String message = "msg";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                toastInMainThread(DetailActivity.this, R.string.auth_failed);
            }
        }

        @Override
        public void onCancel() {
            toastInMainThread(DetailActivity.this, R.string.auth_failed);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            toastInMainThread(DetailActivity.this, R.string.auth_failed);
        }
    }

    private void shareGifToWeibo(final File file) {
        // A null or missing file fails at once with a toast. Otherwise the article title is posted
        // as the status text with the file attached, using the token from the last authorization.
        if (file != null && file.exists()) {
            StatusesAPI api = new StatusesAPI(mAccessToken);
            api.upload(detailView.getTitle(), file.getAbsolutePath(), "", "", new RequestListener() {
                @Override
                public void onComplete(String response) {
                    // Upload results are posted to the UI thread before any toast is shown. The
                    // shared file is deleted only after a successful upload, so a failed upload
                    // leaves it in place.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(DetailActivity.this, R.string.share_success);
                            FileUtils.deleteQuietly(file);
                        }
                    });
                }

                @Override
                public void onComplete4binary(ByteArrayOutputStream responseOS) {
                }

                @Override
                public void onIOException(IOException e) {
                    Logger.e("share:" + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(DetailActivity.this, R.string.share_failed);
                        }
                    });
                }

                @Override
                public void onError(WeiboException e) {
                    Logger.e("share:" + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(DetailActivity.this, R.string.share_failed);
                        }
                    });
                }
            });
        } else {
            ToastUtils.showShortToast(this, R.string.share_failed);
        }
    }
}
