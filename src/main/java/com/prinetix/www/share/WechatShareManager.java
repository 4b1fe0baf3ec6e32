/*
 * Builds an ACTION_SEND intent for WeChat through ShareIntents, pins it to the WeChat activity for
 * the chosen scene, then posts it to the main thread. tag only goes to the log.
 */
package com.prinetix.www.share;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.prinetix.www.R;

/**
 * 微信分享。scene：0 好友会话，1 朋友圈，2 微信收藏。
 * 表情（EmojiShareContent）以 GIF 文件发给好友；网页（ShareContentWebPage）以标题加链接的文字发送。
 */
public class WechatShareManager {

    public static final String PACKAGE = "com.tencent.mm";
    /**
     * Indexed by scene, so scene must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException at setClassName.
     */
    private static final String[] SCENE_UI = {
            "com.tencent.mm.ui.tools.ShareImgUI",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI",
            "com.tencent.mm.ui.tools.AddFavoriteUI"};

    private final Context context;

    public WechatShareManager(Context context) {
        this.context = context;
    }

    /**
     * @param tag 分享的标记，只用于日志
     */
    public void share(ShareContent content, int scene, String tag) {
        Intent intent;
        if (content instanceof EmojiShareContent) {
            EmojiShareContent emoji = (EmojiShareContent) content;
            // The GIF is sent without text. If emojiPath is not an existing local file, the intent
            // has type text/plain and carries no text.
            intent = ShareIntents.build(context, PACKAGE, null, null, ShareIntents.localFile(emoji.emojiPath), "image/gif");
        } else if (content instanceof ShareContentWebPage) {
            ShareContentWebPage page = (ShareContentWebPage) content;
            // The description is left out; only the title and url go into the text.
            intent = ShareIntents.build(context, PACKAGE, page.title, ShareIntents.join(page.title, page.url), null, null);
        } else {
            Logger.e("unsupported wechat content: " + content);
            return;
        }
        intent.setClassName(PACKAGE, SCENE_UI[scene]);
        Logger.d("wechat share " + tag + " scene " + scene);
        ShareIntents.send(context, intent, R.string.wechat_not_installed);
    }
}
