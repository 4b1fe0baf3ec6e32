/*
 * Immutable text-plus-image holder that QQShareManager reads directly.
 */
package com.prinetix.www.share;

/**
 * QQ 图片分享：文字加本地图片路径
 */
public class QQImageShareContent extends ShareContent {

    final String content;
    final String imagePath;

    public QQImageShareContent(String content, String imagePath) {
        this.content = content;
        this.imagePath = imagePath;
    }
}
