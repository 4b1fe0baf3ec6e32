/*
 * Builds a bottom-anchored, screen-wide share sheet for one ArticleItemView, with actions to
 * favourite the GIF, send it to WeChat or QQ, or post it to Weibo after sign-in. onClick checks
 * connectivity, dispatches by view id and closes the sheet straight away, while the work goes on
 * in callbacks behind a loading dialog. Each of the three share actions first goes through
 * getCache. getCache pulls the GIF's encoded bytes through Fresco, writes them to one fixed file
 * on external storage and hands that file to a listener on a background thread. The Weibo path
 * then signs in with an SsoHandler, keeps the token in mAccessToken and uploads the file.
 */
package com.prinetix.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinetix.lib.utils.NetWorkUtils;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.share.AccessTokenKeeper;
import com.prinetix.www.share.EmojiShareContent;
import com.prinetix.www.share.IShareManager;
import com.prinetix.www.share.QQImageShareContent;
import com.prinetix.www.share.QQShareManager;
import com.prinetix.www.share.ShareContent;
import com.prinetix.www.share.WechatShareManager;
import com.prinetix.www.utils.AdvertiseManager;
import com.prinetix.www.utils.FileUtils;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.SettingUtils;
import com.prinetix.www.utils.StatManager;
import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class RecommandShareDialog implements View.OnClickListener {
    private Activity mcontext;
    private Dialog dialog;
    private SimpleDraweeView sharePic;
    private TextView shareCount;
    protected NorriraAdView norriraAdView;
    private TextView likeCount;
    private ArticleItemView itemView;
    private ShareContent shareContent;
    private WeiboAuth mWeiboAuth;
    /**
     * Static and returned by getSsoHandler, so code outside this instance reaches the handler of
     * the latest Weibo sign-in; it is null until one starts.
     */
    private static SsoHandler mSsoHandler;

    public static SsoHandler getSsoHandler() {
        return mSsoHandler;
    }

    /**
     * Set by AuthListener on sign-in and read by shareGifToWeibo for the upload.
     */
    private Oauth2AccessToken mAccessToken;
    private DotLoadingDialog loadingDialog;
    private static final DefaultExecutorSupplier executorSupplier = new DefaultExecutorSupplier(4);

    public RecommandShareDialog(Activity ctx, ArticleItemView itemView) {
        mcontext = ctx;
        dialog = new Dialog(ctx, R.style.MyDialogStyle);
        mWeiboAuth = new WeiboAuth(ctx, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        loadingDialog = new DotLoadingDialog(mcontext);
        this.itemView = itemView;
        initView();
    }

    private void initView() {
        View myView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_share, null);
        myView.findViewById(R.id.wechatShare).setOnClickListener(this);
        myView.findViewById(R.id.qqShare).setOnClickListener(this);
        myView.findViewById(R.id.editPic).setOnClickListener(this);
        myView.findViewById(R.id.favourite).setOnClickListener(this);
        sharePic = (SimpleDraweeView) myView.findViewById(R.id.sharePic);
        norriraAdView = (NorriraAdView) myView.findViewById(R.id.gdtAd);
        // The ad view is made visible only when the stored show_ad count reaches the threshold
        // from AdvertiseManager; for example, a count of 3 against a threshold of 5 leaves it as
        // the layout set it.
        int shouldShow = SettingUtils.getSharedPreferences(mcontext, "show_ad", 0);
        if (shouldShow >= AdvertiseManager.getAdShowCondition(mcontext.getApplicationContext())) {
            norriraAdView.setVisibility(View.VISIBLE);
        }
        // This is only the preview; the bytes shared later are fetched again from the GIF path in
        // getCache.
        FrescoManager.displayImage(mcontext, itemView.getGifPath(), itemView.getPicPath(), sharePic, 0, 0);
        dialog.setContentView(myView);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = mcontext.getWindowManager();
        Display d = m.getDefaultDisplay();
        // The width is the full display width and the gravity is bottom, so the sheet spans the
        // screen along its lower edge.
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
    }

    public void show() {
        // Skips a finishing activity, whose window can no longer host a dialog, and a sheet
        // already on screen.
        if (mcontext != null && !mcontext.isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network nothing runs and the sheet stays open; with one, the chosen action is
        // started and the sheet is closed at once.
        if (!NetWorkUtils.isConnected(mcontext)) {
            ToastUtils.showLongToast(mcontext, R.string.can_not_share_for_no_network);
        } else {
            switch (v.getId()) {
                case R.id.favourite:
                    onClickFav(itemView, mcontext);
                    break;
                case R.id.wechatShare:
                    loadingDialog.show();
                    // The listener runs on the background executor, after the file has been
                    // written.
                    getCache(mcontext, itemView.getGifPath(), new OnGetPictureFileListener() {
                        @Override
                        public void onGetPictureFile(File file) {
                            loadingDialog.dismiss();
                            WechatShareManager iShareManager = new WechatShareManager(mcontext);
                            iShareManager.share(new EmojiShareContent(itemView.getContent(), itemView.getContent(), itemView.getContent(), file.getAbsolutePath(), file.getAbsolutePath()), 0, "emoji");
                        }
                    });
                    break;
                case R.id.qqShare:
                    loadingDialog.show();
                    getCache(mcontext, itemView.getGifPath(), new OnGetPictureFileListener() {
                        @Override
                        public void onGetPictureFile(File file) {
                            loadingDialog.dismiss();
                            IShareManager qqShareManager = new QQShareManager(mcontext);
                            qqShareManager.share(new QQImageShareContent(itemView.getContent(), file.getAbsolutePath()), 1);
                        }
                    });
                    break;
                case R.id.editPic:
                    loadingDialog.show();
                    getCache(mcontext, itemView.getGifPath(), new OnGetPictureFileListener() {
                        @Override
                        public void onGetPictureFile(final File file) {
                            loadingDialog.dismiss();
                            // The sign-in runs on the main thread, as the Weibo SDK needs.
                            mcontext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mSsoHandler = new SsoHandler(mcontext, mWeiboAuth);
                                        // The written file goes into AuthListener, to be uploaded
                                        // once sign-in succeeds.
                                        mSsoHandler.authorize(new AuthListener(file));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    break;
            }
            // Runs right after the action is started, not after it finishes; loadingDialog is what
            // stays on screen meanwhile.
            dismiss();
        }
    }

    /**
     * Saves the article's GIF into FAV_PATH under its file name. The copy comes from Fresco's disk
     * cache when there is one, and the url is downloaded otherwise. A file already there only
     * gives the already-saved toast. A null item does nothing beyond making the folder.
     */
    public void onClickFav(ArticleItemView item, final Context context) {
        File f = new File(Config.FAV_PATH);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        if (item != null) {
            loadingDialog.show();
            // Looks only in the disk cache for the GIF path; null means the GIF has to be
            // downloaded.
            File file = FrescoManager.getCachedImageOnDisk(Uri.parse(item.getGifPath()));
            if (file != null) {
                File toFile = new File(Config.FAV_PATH, item.getFileNameWithSuffix());
                if (toFile.exists()) {
                    ToastUtils.showShortToast(context, R.string.fav_already);
                    loadingDialog.dismiss();
                } else {
                    FileUtils.copyFile(file, toFile);
                    ToastUtils.showShortToast(context, R.string.fav_success);
                    StatManager.statArticleItemLike(item.getId());
                    loadingDialog.dismiss();
                }
            } else {
                File toFile = new File(Config.FAV_PATH, item.getFileNameWithSuffix());
                if (toFile.exists()) {
                    ToastUtils.showShortToast(context, R.string.fav_already);
                    loadingDialog.dismiss();
                } else {
                    ToastUtils.showShortToast(context, R.string.faving);
                    // The like is recorded when the download starts, before its result is known.
                    StatManager.statArticleItemLike(item.getId());
                    loadingDialog.show();
                    // Downloads straight into FAV_PATH; both callbacks close the loading dialog
                    // and show a toast.
                    OkHttpClientManager.getDownloadDelegate().downloadAsyn(item.getGifPath(), Config.FAV_PATH, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Logger.d("save error:" + e);
                            loadingDialog.dismiss();
                            ToastUtils.showShortToast(context, R.string.fav_failed);
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.d("save success:" + response);
                            loadingDialog.dismiss();
                            ToastUtils.showShortToast(context, R.string.fav_success);
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the encoded bytes rather than a decoded image, so the written file keeps the GIF as
     * served. Errors close loadingDialog and post their toast to the main thread, because these
     * callbacks run on the executor.
     */
    private void getCache(Context context, String uri, final OnGetPictureFileListener listener) {
        Uri _uri = Uri.parse(uri);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(_uri)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .build();
        ImagePipeline mImagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = mImagePipeline.fetchEncodedImage(imageRequest, context);
        DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // With progressive loading a data source can report partial results, so only the
                // finished one is written.
                if (!dataSource.isFinished()) {
                    Logger.d("cache", "return");
                } else {
                    // getResult hands out a reference that this code owns and must close, which
                    // the finally block does.
                    CloseableReference<PooledByteBuffer> buffRef = dataSource.getResult();
                    if (buffRef != null) {
                        PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffRef.get());
                        try {
                            ImageFormatChecker.getImageFormat(is);
                            // Every call writes to the same share.gif in the external storage
                            // root, so a later share overwrites an earlier one.
                            File file = new File(Environment.getExternalStorageDirectory(), "share.gif");
                            org.apache.commons.io.FileUtils.copyInputStreamToFile(is, file);
                            if (listener != null) {
                                // Called on the executor thread, before the stream and buffer are
                                // closed below.
                                listener.onGetPictureFile(file);
                            }
                        } catch (IOException e) {
                            Logger.d("cache", "ioexception");
                            loadingDialog.dismiss();
                            toastInMainThread(mcontext, R.string.share_failed);
                        } finally {
                            // Both are closed on every outcome, which releases the pooled buffer
                            // back to Fresco.
                            Closeables.closeQuietly(is);
                            CloseableReference.closeSafely(buffRef);
                        }
                        Logger.d("cache", "end");
                    } else {
                        loadingDialog.dismiss();
                        toastInMainThread(mcontext, R.string.share_failed);
                    }
                }
            }

            // A fetch failure closes the loading dialog and shows the share-failed toast, as a
            // null result does.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                Logger.d("cache", "cache failed");
                loadingDialog.dismiss();
                toastInMainThread(mcontext, R.string.share_failed);
            }
        };
        // One four-thread executor serves every call.
        dataSource.subscribe(dataSubscriber, executorSupplier.forBackgroundTasks());
        // Logged as soon as the subscription is made; the fetch itself finishes later on the
        // executor.
        Logger.d("cache", "cache end2");
    }

    /**
     * Posts to the main looper so the toast can be requested from any thread, such as the Fresco
     * callbacks here.
     */
    public void toastInMainThread(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(context, msg);
            }
        });
    }

    /**
     * Same as above, but takes a string resource id.
     */
    public void toastInMainThread(final Context context, final int msgId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(context, msgId);
            }
        });
    }

    /**
     * Uploads the file as a status, using the token from sign-in. The file is deleted only after a
     * completed upload, and a missing file gives the failure toast at once.
     */
    private void shareGifToWeibo(final Activity activity, final File file) {
        if (file != null && file.exists()) {
            StatusesAPI statusesAPI = new StatusesAPI(mAccessToken);
            statusesAPI.upload("GIF表情", file.getAbsolutePath(), "", "", new RequestListener() {
                @Override
                public void onComplete(String s) {
                    toastInMainThread(activity, R.string.share_success);
                    org.apache.commons.io.FileUtils.deleteQuietly(file);
                }

                @Override
                public void onIOException(IOException e) {
                    toastInMainThread(activity, R.string.share_failed);
                }

                @Override
                public void onError(WeiboException e) {
                    toastInMainThread(activity, R.string.share_failed);
                }

                @Override
                public void onComplete4binary(ByteArrayOutputStream byteArrayOutputStream) {

                }
            });
        } else {
            ToastUtils.showShortToast(activity, R.string.share_failed);
        }
    }

    /**
     * Carries the written GIF file through sign-in so it can be uploaded once a token arrives.
     */
    class AuthListener implements WeiboAuthListener {

        private File file;

        public AuthListener(File file) {
            this.file = file;
        }

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token is saved through AccessTokenKeeper and then used for the upload; an
            // invalid one ends with the auth-failed toast.
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(mcontext, mAccessToken);
                toastInMainThread(mcontext, R.string.auth_success);
                shareGifToWeibo(mcontext, file);
            } else {
                String code = values.getString("code");
                String message = "msg";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                toastInMainThread(mcontext, R.string.auth_failed);
            }
        }

        /**
         * Cancelling and an SDK error both give the same auth-failed toast and upload nothing.
         */
        @Override
        public void onCancel() {
            toastInMainThread(mcontext, R.string.auth_failed);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            toastInMainThread(mcontext, R.string.auth_failed);
        }
    }

    /**
     * Receives the written share file on the Fresco background executor, not on the main thread.
     */
    public interface OnGetPictureFileListener {
        void onGetPictureFile(File file);
    }
}
