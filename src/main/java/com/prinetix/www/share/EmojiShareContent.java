/*
 * Immutable holder for an emoji share; its fields are package-private, so the share managers in
 * this package read them directly.
 */
package com.prinetix.www.share;

/**
 * 表情分享：emojiPath 是本地 GIF 文件，thumbPath 是缩略图（为空时用 GIF 本身）
 */
public class EmojiShareContent extends ShareContent {

    final String title;
    final String content;
    final String url;
    final String emojiPath;
    final String thumbPath;

    public EmojiShareContent(String title, String content, String url, String emojiPath, String thumbPath) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.emojiPath = emojiPath;
        // A null thumbPath falls back to emojiPath, so thumbPath is non-null whenever emojiPath
        // is.
        this.thumbPath = thumbPath != null ? thumbPath : emojiPath;
    }
}
