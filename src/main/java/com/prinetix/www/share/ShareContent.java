package com.prinetix.www.share;

/**
 * 分享内容的基类
 */
public abstract class ShareContent {
}
