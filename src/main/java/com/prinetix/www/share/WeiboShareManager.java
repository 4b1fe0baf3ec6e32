/*
 * Sends only ShareContentWebPage to the Weibo package as an ACTION_SEND intent: the title as
 * subject, the text with the link added once, and the picture attached when it is an existing
 * local file.
 */
package com.prinetix.www.share;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.prinetix.www.R;

/**
 * 微博分享：网页内容的文字（已含链接），图片是本地文件时一并附上。
 */
public class WeiboShareManager implements IShareManager {

    public static final int WEIBO_SHARE_TYPE = 0;
    public static final String PACKAGE = "com.sina.weibo";

    private final Context context;

    public WeiboShareManager(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareContent content, int shareType) {
        if (!(content instanceof ShareContentWebPage)) {
            Logger.e("unsupported weibo content: " + content);
            return;
        }
        ShareContentWebPage page = (ShareContentWebPage) content;
        // The url is appended only when content lacks it: content "hi" with url "u" gives "hi\nu",
        // and a null content gives just "u".
        String text = page.url == null || (page.content != null && page.content.contains(page.url))
                ? page.content : ShareIntents.join(page.content, page.url);
        Intent intent = ShareIntents.build(context, PACKAGE, page.title, text,
                ShareIntents.localFile(page.picture), "image/*");
        ShareIntents.send(context, intent, R.string.weibo_not_installed);
    }
}
