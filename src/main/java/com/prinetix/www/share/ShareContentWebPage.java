/*
 * Immutable web-page share holder whose package-private fields the share managers read directly.
 */
package com.prinetix.www.share;

/**
 * 网页分享：标题、描述、链接和缩略图（本地文件路径、网络地址或 null）
 */
public class ShareContentWebPage extends ShareContent {

    final String title;
    final String content;
    final String url;
    final String picture;

    public ShareContentWebPage(String title, String content, String url, String picture) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.picture = picture;
    }
}
