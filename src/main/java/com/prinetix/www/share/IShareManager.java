/*
 * Implemented by the QQ and Weibo managers; each gives shareType its own meaning.
 */
package com.prinetix.www.share;

/**
 * 分享管理器：把内容交给对应的应用（QQ、微博）
 */
public interface IShareManager {

    void share(ShareContent content, int shareType);
}
