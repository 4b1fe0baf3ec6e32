/*
 * Shows a bottom-anchored, full-width sharing sheet for one Article and turns each button tap into
 * a share request. The constructor inflates the layout and wires the buttons to this object, then
 * copies the article's title, intro, url and main picture path into fields. onClick builds a
 * ShareContentWebPage from those fields and hands it to WechatShareManager, WeiboShareManager or
 * QQShareManager, or copies the url to the clipboard. shareImagePath is shared mutable state: the
 * Wechat and Weibo branches may replace it with a cached file path, and later taps see that
 * replaced value. Every tap ends by dismissing the dialog.
 */
package com.prinetix.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prinetix.lib.utils.ClipBoardUtils;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.bean.Article;
import com.prinetix.www.share.QQShareManager;
import com.prinetix.www.share.ShareContentWebPage;
import com.prinetix.www.share.WechatShareManager;
import com.prinetix.www.share.WeiboShareManager;
import com.prinetix.www.utils.FrescoManager;

import java.io.File;

public class ShareDialog implements View.OnClickListener {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImagePath;

    private Dialog dialog;
    private Activity mcontext;
    private Article article;

    private int shareType = 0;

    /**
     * initView runs before initShareContent, so the sheet is built even when the article is null.
     */
    public ShareDialog(Activity activity, Article article) {
        mcontext = activity;
        this.article = article;
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        initView();
        initShareContent();
    }

    private void initShareContent() {
        // A null article leaves all four share fields null. The copy case then reports failure,
        // and the share cases pass the nulls on to the managers.
        if (article != null) {
            shareTitle = article.getTitle();
            shareContent = article.getIntro();
            shareUrl = article.getUrl();
            shareImagePath = article.getMainPicPath();
        }
    }

    private void initView() {
        // Inflating with a null parent drops the root's layout size attributes, so the window
        // width is set explicitly below.
        View rootView = LayoutInflater.from(mcontext).inflate(R.layout.custom_board, null);

        // Every listed button routes to onClick. favourite and cancelShare have no case of their
        // own, so tapping them only dismisses the dialog.
        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
        rootView.findViewById(R.id.qq).setOnClickListener(this);
        rootView.findViewById(R.id.qzone).setOnClickListener(this);
        rootView.findViewById(R.id.wechat_favourite).setOnClickListener(this);
        rootView.findViewById(R.id.weibo).setOnClickListener(this);
        rootView.findViewById(R.id.favourite).setOnClickListener(this);
        rootView.findViewById(R.id.share_copy).setOnClickListener(this);
        rootView.findViewById(R.id.cancelShare).setOnClickListener(this);

        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        // The attributes are edited in place and take effect only when setAttributes is called at
        // the end. BOTTOM gravity anchors the sheet to the lower screen edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager m = mcontext.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = d.getWidth(); // 宽度为屏幕宽度

        dialogWindow.setAttributes(lp);
    }

    public void show() {
        // Showing a dialog for a finishing Activity cannot attach its window, so the call is
        // skipped then. A second show while the dialog is visible does nothing.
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
        // Each case creates a fresh manager for that tap. The switch always falls out to
        // dismiss(), even after a failed copy.
        switch (v.getId()) {
            case R.id.wechat:
                {
                    // The lookup runs only for a non-null path, asking FrescoManager for a disk
                    // copy of the image. When a copy is found, its absolute path replaces
                    // shareImagePath for this tap and every later one. When none is found, the
                    // original path is passed on unchanged.
                    File thumb = shareImagePath == null ? null : FrescoManager.getCachedImageOnDisk(Uri.parse(shareImagePath));//从缓存里面读取
                    if (thumb != null) {
                        shareImagePath = thumb.getAbsolutePath();
                    }
                    ShareContentWebPage shareData = new ShareContentWebPage(shareTitle, shareContent, shareUrl, shareImagePath);
                    WechatShareManager wechatShareManager = new WechatShareManager(mcontext);
                    // The int argument passed to WechatShareManager is 0 here, 1 for wechat_circle
                    // and 2 for wechat_favourite, each paired with its own string tag.
                    wechatShareManager.share(shareData, 0, "wechat_share");
                }
                break;
            case R.id.wechat_circle:
                {
                    File thumb = shareImagePath == null ? null : FrescoManager.getCachedImageOnDisk(Uri.parse(shareImagePath));//从缓存里面读取
                    if (thumb != null) {
                        shareImagePath = thumb.getAbsolutePath();
                    }
                    ShareContentWebPage shareData = new ShareContentWebPage(shareTitle, shareContent, shareUrl, shareImagePath);
                    WechatShareManager wechatShareManager = new WechatShareManager(mcontext);
                    wechatShareManager.share(shareData, 1, "wechat_circle_share");
                }
                break;
            case R.id.wechat_favourite:
                {
                    File thumb = shareImagePath == null ? null : FrescoManager.getCachedImageOnDisk(Uri.parse(shareImagePath));//从缓存里面读取
                    if (thumb != null) {
                        shareImagePath = thumb.getAbsolutePath();
                    }
                    ShareContentWebPage shareData = new ShareContentWebPage(shareTitle, shareContent, shareUrl, shareImagePath);
                    WechatShareManager wechatShareManager = new WechatShareManager(mcontext);
                    wechatShareManager.share(shareData, 2, "favourite");
                }
                break;
            case R.id.weibo:
                {
                    File thumb = shareImagePath == null ? null : FrescoManager.getCachedImageOnDisk(Uri.parse(shareImagePath));//从缓存里面读取
                    if (thumb != null) {
                        shareImagePath = thumb.getAbsolutePath();
                    }
                    // Weibo replaces the intro with the weibo_share_title string followed by the
                    // url, so the url also appears inside the text.
                    ShareContentWebPage shareData = new ShareContentWebPage(shareTitle, mcontext.getResources().getString(R.string.weibo_share_title) + shareUrl, shareUrl, shareImagePath);
                    WeiboShareManager shareManager = new WeiboShareManager(mcontext);
                    shareManager.share(shareData, WeiboShareManager.WEIBO_SHARE_TYPE);
                }
                break;
            case R.id.qq:
                {
                    // QQ (1) and Qzone (0 below) skip the cache lookup and pass shareImagePath as
                    // it stands. That value may already be a local path if a Wechat or Weibo
                    // branch ran earlier on this dialog.
                    ShareContentWebPage shareData = new ShareContentWebPage(shareTitle, shareContent, shareUrl, shareImagePath);
                    QQShareManager qqShareManager = new QQShareManager(mcontext);
                    qqShareManager.share(shareData, 1);
                }
                break;
            case R.id.qzone:
                {
                    ShareContentWebPage shareData = new ShareContentWebPage(shareTitle, shareContent, shareUrl, shareImagePath);
                    QQShareManager qqShareManager = new QQShareManager(mcontext);
                    qqShareManager.share(shareData, 0);
                }
                break;
            case R.id.share_copy:
                // A null or empty url shows share_failed and breaks without touching the
                // clipboard. The dialog is still dismissed below.
                if (TextUtils.isEmpty(shareUrl)) {
                    ToastUtils.showLongToast(mcontext, R.string.share_failed);
                    break;
                }
                ClipBoardUtils.copy(shareUrl, mcontext);
                ToastUtils.showLongToast(mcontext, R.string.copy_success);
                break;
            default:
                break;
        }
        dismiss();

    }
}
