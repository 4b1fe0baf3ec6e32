/*
 * Shows a bottom-anchored, full-width action sheet for one local file that may also sit in a
 * FavAdapter's list. The two share actions first copy the file to a fixed share.gif in external
 * storage and pass that copy's path to WechatShareManager or QQShareManager. The weibo action only
 * posts Event(1) on the default EventBus. Delete removes the file from disk and from the adapter's
 * list. Every tap ends by dismissing the dialog.
 */
package com.prinetix.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.adapter.FavAdapter;
import com.prinetix.www.bean.Event;
import com.prinetix.www.share.EmojiShareContent;
import com.prinetix.www.share.IShareManager;
import com.prinetix.www.share.QQImageShareContent;
import com.prinetix.www.share.QQShareManager;
import com.prinetix.www.share.WechatShareManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ShareTalkDialog implements View.OnClickListener {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String mainPicFilePath;

    private File file;
    private Dialog dialog;
    private Activity mcontext;
    private FavAdapter adapter;

    private int shareType = 0;

    /**
     * adapter may be null; delete then only removes the file from disk.
     */
    public ShareTalkDialog(Activity activity, File file, FavAdapter adapter) {
        mcontext = activity;
        this.file = file;
        this.adapter = adapter;
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        init();
    }

    private void init() {
        // The window setup matches ShareDialog: a null-parent inflate, then a BOTTOM-gravity
        // window stretched to the display width.
        View rootView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_share_talk, null);

        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        rootView.findViewById(R.id.qq).setOnClickListener(this);
        rootView.findViewById(R.id.weibo).setOnClickListener(this);
        rootView.findViewById(R.id.delete).setOnClickListener(this);
        // cancelShare has no case, so tapping it only dismisses.
        rootView.findViewById(R.id.cancelShare).setOnClickListener(this);

        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager m = mcontext.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = d.getWidth(); // 宽度为屏幕宽度

        dialogWindow.setAttributes(lp);
    }

    public void show() {
        // The dialog is not shown for a finishing Activity, and a repeat call while it is visible
        // does nothing.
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
        switch (v.getId()) {
            case R.id.wechat:
                // The fixed name means each share overwrites the previous copy at the root of
                // external storage.
                File gifCopy = new File(Environment.getExternalStorageDirectory() + File.separator + "share.gif");
                try {
                    FileUtils.copyFile(file, gifCopy);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(mcontext, R.string.share_failed);
                    break;
                }
                WechatShareManager iShareManager = new WechatShareManager(mcontext);
                // The copy's path is passed twice to EmojiShareContent along with fixed title and
                // intro strings. The arguments 0 and "emoji" go to WechatShareManager the same way
                // ShareDialog passes 0 with its own tag.
                iShareManager.share(new EmojiShareContent("title", "intro", gifCopy.getAbsolutePath(), gifCopy.getAbsolutePath(), null), 0, "emoji");

                break;
            case R.id.weibo:
                // Nothing is shared here; the work is left to whatever subscribes to Event(1).
                EventBus.getDefault().post(new Event(1));
                break;
            case R.id.qq:
                File gifCopy1 = new File(Environment.getExternalStorageDirectory() + File.separator + "share.gif");
                try {
                    FileUtils.copyFile(file, gifCopy1);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(mcontext, R.string.share_failed);
                    break;
                }
                IShareManager qqShareManager = new QQShareManager(mcontext);
                // QQImageShareContent takes only an intro string and the copy's path. The argument
                // 1 is the same value ShareDialog uses for its qq button.
                qqShareManager.share(new QQImageShareContent("intro", gifCopy1.getAbsolutePath()), 1);
                break;
            case R.id.delete:
                // deleteQuietly does not throw. The file leaves the adapter's list, and the list
                // is refreshed, only while the file is still present, so a repeat delete leaves
                // the list untouched. The success toast follows on every path through this case.
                FileUtils.deleteQuietly(file);
                if (adapter != null && adapter.getFavs() != null && adapter.getFavs().contains(file)) {
                    adapter.getFavs().remove(file);
                    adapter.notifyDataSetChanged();
                }
                ToastUtils.showLongToast(mcontext, R.string.delete_success);
                break;
            default:
                break;
        }
        dismiss();

    }
}
