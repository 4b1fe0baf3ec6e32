/*
 * Shows a full-width share sheet at the bottom of the screen for one ArticleView and sends each
 * tapped button to a share manager, the clipboard, a file download, or a launch-or-install prompt.
 * The constructor inflates the sheet, sets the URL, title and content at once, and starts a
 * background Fresco fetch of the article's main picture. That fetch writes the picture to external
 * storage and fills mainPicFilePath, which the share actions pass along as the thumbnail. Every
 * button except cancel reports a numeric action type to the server through statShare and then
 * closes the sheet. Image work runs on a shared background executor, and toasts are posted back to
 * the main looper.
 */
package com.prinetix.www.home.widght;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prinetix.lib.utils.ClipBoardUtils;
import com.prinetix.www.R;
import com.prinetix.www.home.bean.ArticleView;
import com.prinetix.www.home.bean.PubResponseJson;
import com.prinetix.www.home.http.BXHttpAgent;
import com.prinetix.www.home.http.HttpParams;
import com.prinetix.www.home.http.JsonResponseHandler;
import com.prinetix.www.home.utils.ToastUtils;
import com.prinetix.www.service.UpdateService;
import com.prinetix.www.share.IShareManager;
import com.prinetix.www.share.QQShareManager;
import com.prinetix.www.share.ShareContentWebPage;
import com.prinetix.www.share.WechatShareManager;
import com.prinetix.www.share.WeiboShareManager;
import com.prinetix.www.utils.ApkUtils;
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

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;

/**
 * One instance is the click listener for all ten buttons in the layout, and onClick tells them
 * apart by view id.
 */
public class ShareJieFuDialog implements View.OnClickListener {
    private Activity mcontext;
    private Dialog dialog;
    /**
     * Stays null until the background fetch started in initUMeng (or performShare) has written the
     * picture to disk, so shares made right after opening may carry no image path.
     */
    private String mainPicFilePath;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private ArticleView articleView;
    private String articleMainImg;
    private int shareType=0;
    /**
     * Static, so every dialog instance shares it; subscribers attached with forBackgroundTasks run
     * their callbacks off the UI thread, which is why results are posted back to the main looper
     * for toasts.
     */
    private static final DefaultExecutorSupplier executorSupplier = new DefaultExecutorSupplier(4);

    /**
     * The order matters: init builds the dialog window before show can be used, and initUMeng
     * starts the picture fetch and fills the text fields the share buttons read.
     */
    public ShareJieFuDialog(Activity context,ArticleView articleView) {
        mcontext=context;
        dialog=new Dialog(mcontext,R.style.MyDialogStyle);
        this.articleView=articleView;
        init();
        initUMeng(articleView);
        setShareContent();
    }

    private void init() {
        // Inflated with a null parent, so the layout's root size is ignored; the width is set by
        // hand further down.
        View view = LayoutInflater.from(mcontext).inflate(R.layout.dialog_share_jiefu, null);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.wechat_circle).setOnClickListener(this);
        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.qzone).setOnClickListener(this);
        view.findViewById(R.id.wechat_favourite).setOnClickListener(this);
        view.findViewById(R.id.weibo).setOnClickListener(this);
        view.findViewById(R.id.favourite).setOnClickListener(this);
        view.findViewById(R.id.share_copy).setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.pushstyle);
        WindowManager m = mcontext.getWindowManager();
        Display d = m.getDefaultDisplay();
        // Setting the width to the display width, with bottom gravity, makes the sheet span the
        // screen edge to edge.
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
    }

    public void show() {
        // Showing a dialog on a finishing activity can throw a BadTokenException, so show does
        // nothing in that case; the isShowing check also makes repeated calls harmless.
        if(mcontext!=null&&!mcontext.isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        if(dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // statistics type reported to the server for the chosen action
        int shareType=0;
        switch (v.getId()) {
            case R.id.wechat:
                shareToWechat(0);
                shareType=0;
                break;
            case R.id.wechat_circle:
                shareToWechat(1);
                shareType=1;
                break;
            case R.id.wechat_favourite:
                shareToWechat(2);
                shareType=5;
                break;
            case R.id.weibo:
                IShareManager weiboShareManager = new WeiboShareManager(mcontext);
                weiboShareManager.share(new ShareContentWebPage(shareTitle, shareContent, shareUrl, mainPicFilePath),
                        WeiboShareManager.WEIBO_SHARE_TYPE);
                shareType=4;
                break;
            case R.id.qq:
                IShareManager qqShareManager = new QQShareManager(mcontext);
                qqShareManager.share(new ShareContentWebPage(shareTitle, shareContent, shareUrl, mainPicFilePath), 1);
                shareType=2;
                break;
            case R.id.qzone:
                IShareManager qZoneShareManager = new QQShareManager(mcontext);
                qZoneShareManager.share(new ShareContentWebPage(shareTitle, shareContent, shareUrl, mainPicFilePath), 0);
                shareType=3;
                break;
            case R.id.share_copy:
                ClipBoardUtils.copy(shareUrl, mcontext);
                ToastUtils.showLongToast(mcontext, R.string.copy_success);
                shareType=7;
                break;
            case R.id.favourite:
                addToFavourite();
                shareType=6;
                break;
            case R.id.download:
                download(articleView);
                shareType=8;
                break;
            // Cancel returns early, so it is the only button that skips the statShare report.
            case R.id.cancel:
                dismiss();
                return;
            default:
                break;
        }
        // Runs even for an unrecognised id, which falls through with type 0.
        statShare(shareType);
        dismiss();
    }


    /**
     * Fetches the encoded bytes behind the item's gif path through Fresco's pipeline (cache or
     * network) and copies them unchanged into a new file on external storage, so no decoding or
     * re-encoding takes place.
     */
    private void download(ArticleView articleView){
        ToastUtils.showLongToast(mcontext,"正在下载");
        // The same gif path is used whether the item is a gif or a video; only the file suffix
        // chosen later differs.
        Uri uri = Uri.parse(articleView.getItemView().getGifPath());
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .build();
        ImagePipeline mImagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                mImagePipeline.fetchEncodedImage(imageRequest,mcontext);
        DataSubscriber<CloseableReference<PooledByteBuffer>>
                dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Progressive requests can deliver partial results; returning here means the file
                // is written only once, from the final result.
                if (!dataSource.isFinished()) {
                    Logger.d("cache", "return");
                    return;
                }
                CloseableReference<PooledByteBuffer> buffRef = dataSource.getResult();
                if (buffRef != null) {
                    PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffRef.get());
                    try {
                        ImageFormatChecker.getImageFormat(is);
                        // The folder sits at the root of external storage and is created on first
                        // use, including any missing parent folders.
                        File destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "-爆笑姐夫视频图片" + File.separator);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        String  suffix=".gif";
                        // Only the article's isGif flag picks the extension: true gives ".gif" and
                        // false gives ".mp4".
                        if(ShareJieFuDialog.this.articleView.isGif()){
                            suffix=".gif";
                        }else{
                            suffix=".mp4";
                        }
                        // The name is "jiefu_" plus the current time in milliseconds, so each
                        // download gets a new file instead of overwriting an earlier one.
                        File file = new File(destDir, "jiefu_"+ System.currentTimeMillis()+suffix);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileUtils.copyInputStreamToFile(is, file);
                        // The media-scanner broadcast makes the saved file show up in gallery apps
                        // without waiting for a full rescan.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        mcontext.sendBroadcast(intent);
                        // This callback runs on a background executor, and a toast must be shown
                        // from a looper thread, so the message is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(mcontext,"成功保存至SD卡下\"-爆笑姐夫视频图片\"目录");
                            }
                        });
                    } catch (IOException e) {
                        Logger.d("cache", "ioexception");
                        saveFailed();
                    }finally {
                        // Closing both the stream and the reference hands the pooled memory back
                        // to Fresco; this runs whether the copy succeeded or threw.
                        Closeables.closeQuietly(is);
                        CloseableReference.closeSafely(buffRef);
                    }
                    Logger.d("cache", "end");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                Logger.d("cache", "cache failed");
                saveFailed();
            }
        };
        dataSource.subscribe(dataSubscriber, executorSupplier.forBackgroundTasks());
    }

    /**
     * Posts to the main looper because its callers run on background executor threads.
     */
    private void saveFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(mcontext, "保存失败");
            }
        });
    }

    /**
     * Saves the main picture path for later refetches by performShare, then starts an asynchronous
     * fetch whose result is written to a file named share.gif at the root of external storage.
     */
    private void initUMeng(ArticleView articleView) {
        articleMainImg=articleView.getMainPicPath();
        Uri uri = Uri.parse(articleView.getMainPicPath());
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .build();

        ImagePipeline mImagePipeline = Fresco.getImagePipeline();

        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                mImagePipeline.fetchEncodedImage(imageRequest,mcontext);

        DataSubscriber<CloseableReference<PooledByteBuffer>>
                dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                if (!dataSource.isFinished()) {
                    Logger.d("cache", "return");
                    return;
                }
                CloseableReference<PooledByteBuffer> buffRef = dataSource.getResult();
                if (buffRef != null) {
                    PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffRef.get());
                    try {
                        ImageFormatChecker.getImageFormat(is);
                        // The name is fixed, so each fetch, from any dialog instance, overwrites
                        // the same file.
                        File file = new File(Environment.getExternalStorageDirectory(), "share.gif");

                        FileUtils.copyInputStreamToFile(is, file);
                        // Assigned on a background thread; until this runs, shareToWechat sees an
                        // empty path and shows a retry toast instead of sharing.
                        mainPicFilePath = file.getAbsolutePath();
                        setShareContent();
                    } catch (IOException e) {
                        Logger.d("cache", "ioexception");
                    }finally {
                        Closeables.closeQuietly(is);
                        CloseableReference.closeSafely(buffRef);
                    }
                    Logger.d("cache", "end");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // On failure mainPicFilePath stays unset, so the WeChat buttons keep refusing with
                // a toast.
                Logger.d("cache", "cache failed");
            }
        };
        dataSource.subscribe(dataSubscriber, executorSupplier.forBackgroundTasks());


        // These fields are set at once, unlike mainPicFilePath, so the copy-link and text parts of
        // a share are ready as soon as the constructor returns.
        shareUrl = articleView.getUrl();
        shareTitle = "爆笑姐夫";
        shareContent = articleView.getTitle();
    }

    private void setShareContent() {
    }



    /**
     * The argument is passed straight through to WechatShareManager as its share target; onClick
     * passes 0, 1 or 2. Only the WeChat path checks that the picture file exists; the Weibo and QQ
     * buttons share even when the path is still null.
     */
    private void shareToWechat(final int shareType) {
        if(TextUtils.isEmpty(mainPicFilePath)){
            ToastUtils.showShortToast(mcontext,"无法获取图片，请稍后再试");
        }else{
            WechatShareManager iShareManager=new WechatShareManager(mcontext);
            iShareManager.share(new ShareContentWebPage(shareTitle, shareContent, shareUrl, mainPicFilePath),shareType,"favourite");
        }

    }


    private void addToFavourite() {
        // Opens the installed app when its package is found; otherwise it offers to download the
        // full app, using the URL from string resources.
        if(ApkUtils.checkApkExist(mcontext, "com.gif.baoxiao")){
            ApkUtils.launchApk(mcontext, "com.gif.baoxiao");
        }else{
            showDowloadDialog("爆笑姐夫", "享受收藏等更多功能，请下载完整版本爆笑姐夫",
                    mcontext.getString(R.string.jiefu_full_app_url), "爆笑姐夫");
        }
    }

    /**
     * Opens a modal prompt whose positive button starts UpdateService with the download URL and
     * app name as extras; the negative button only closes the prompt.
     */
    private void showDowloadDialog(final String title, final String msg, final String url, final String appname) {
        new AlertDialog.Builder(mcontext)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the search and back keys, so together with
                        // setCancelable(false) the prompt can only be closed with one of its two
                        // buttons.
                        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                    }
                })
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(mcontext.getApplicationContext(), UpdateService.class);
                                i.putExtra("url", url);
                                i.putExtra("appName", appname);
                                mcontext.startService(i);
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Repeats the main picture fetch from the saved articleMainImg and writes the result into the
     * same share.gif file, refreshing mainPicFilePath.
     */
    private void performShare(final int type){
        Uri uri = Uri.parse(articleMainImg);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .build();

        ImagePipeline mImagePipeline = Fresco.getImagePipeline();

        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                mImagePipeline.fetchEncodedImage(imageRequest,mcontext);

        DataSubscriber<CloseableReference<PooledByteBuffer>>
                dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // As in the other subscribers, partial progressive results are skipped so the file
                // is written once, from the final bytes.
                if (!dataSource.isFinished()) {
                    Logger.d("cache", "return");
                    return;
                }
                CloseableReference<PooledByteBuffer> buffRef = dataSource.getResult();
                if (buffRef != null) {
                    PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffRef.get());
                    try {
                        ImageFormatChecker.getImageFormat(is);
                        File file = new File(Environment.getExternalStorageDirectory(), "share.gif");

                        FileUtils.copyInputStreamToFile(is, file);
                        mainPicFilePath = file.getAbsolutePath();
                        setShareContent();
                        mcontext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (IOException e) {
                        Logger.d("cache", "ioexception");
                    }finally {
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
        dataSource.subscribe(dataSubscriber, executorSupplier.forBackgroundTasks());
    }



    /**
     * Posts the article id and the action type to the share statistics endpoint; the result is
     * only logged, and the user is never told whether it worked.
     */
    private void statShare(final int type) {
        BXHttpAgent.post("user/share/save.html", HttpParams.getShareSaveParams(articleView.getId(),type), new JsonResponseHandler<PubResponseJson>(PubResponseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PubResponseJson response) {
                if (response != null) {
                    // A code of "0" in the response body means the server recorded the share; any
                    // other code is logged along with the HTTP status.
                    if (response.getCode().equals("0")) {
                        Logger.d("share","stat success");
                    } else {
                        Logger.d("share","stat failed:"+statusCode);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PubResponseJson errorResponse) {
                // Status 0 means no HTTP response arrived, treated as no network; codes of 400 and
                // above are logged as server errors, and other codes are not logged.
                if (statusCode == 0) {
                    Logger.d("share", R.string.no_network);
                } else if (statusCode >= 400) {
                    Logger.d("share",R.string.error_server);
                }
            }
        });
    }
}
