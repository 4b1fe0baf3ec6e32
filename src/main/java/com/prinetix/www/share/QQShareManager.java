/*
 * Turns QQ share content into an ACTION_SEND intent for the QQ package through ShareIntents, then
 * posts it to the main thread. shareType only goes to the log, and any other content type is
 * logged and dropped.
 */
package com.prinetix.www.share;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.prinetix.www.R;

/**
 * QQ 分享。shareType：1 QQ 好友，0 QQ 空间。
 * 图片（QQImageShareContent）以本地文件发送；网页（ShareContentWebPage）以标题、描述加链接的文字发送。
 */
public class QQShareManager implements IShareManager {

    public static final String PACKAGE = "com.tencent.mobileqq";

    private final Context context;

    public QQShareManager(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareContent content, int shareType) {
        Intent intent;
        if (content instanceof QQImageShareContent) {
            QQImageShareContent image = (QQImageShareContent) content;
            // If imagePath is a URL or a missing file, localFile gives null and only the text is
            // sent, as text/plain.
            intent = ShareIntents.build(context, PACKAGE, null, image.content, ShareIntents.localFile(image.imagePath), "image/*");
        } else if (content instanceof ShareContentWebPage) {
            ShareContentWebPage page = (ShareContentWebPage) content;
            // The text is title, content and url joined by newlines, skipping empty parts; e.g.
            // title "A", empty content and url "u" give "A\nu".
            intent = ShareIntents.build(context, PACKAGE, page.title,
                    ShareIntents.join(ShareIntents.join(page.title, page.content), page.url), null, null);
        } else {
            Logger.e("unsupported qq content: " + content);
            return;
        }
        Logger.d("qq share type " + shareType);
        ShareIntents.send(context, intent, R.string.qq_not_installed);
    }
}
