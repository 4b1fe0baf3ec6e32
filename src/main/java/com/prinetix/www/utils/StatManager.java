/*
 * Each public method builds one stat URL from the API base and an id in the query string, then
 * hands it to send for an asynchronous GET.
 */
package com.prinetix.www.utils;

import com.prinetix.www.api.Api;
import com.prinetix.www.bean.BaseResponse;
import com.squareup.okhttp.Request;

/**
 * 统计上报（不关心结果）
 */
public class StatManager {

    /**
     * 表情包下载次数
     */
    public static void statArticleDownload(int articleId) {
        send(Api.getRequsetBaseUrl("/api/bq/stat/articleDownload.html?id=" + articleId));
    }

    /**
     * 表情点赞（收藏）次数
     */
    public static void statArticleItemLike(int itemId) {
        send(Api.getRequsetBaseUrl("/api/bq/stat/itemLike.html?id=" + itemId));
    }

    /**
     * Both callbacks are empty, so a failed or rejected report is dropped without a retry and the
     * caller never learns the outcome.
     */
    private static void send(String url) {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResponse response) {
            }
        });
    }
}
