/*
 * Builds the form maps for the jiefu calls, with every value converted to a string. LinkedHashMap
 * keeps insertion order, so BXHttpAgent adds the fields to the request body in the order they are
 * put here.
 */
package com.prinetix.www.home.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 各接口的表单参数
 */
public class HttpParams {

    /**
     * article/list.html：type 0 精选、1 图片、2 视频、3 最新、4 最热；page 从 0 开始
     */
    public static Map<String, String> getArticleListParams(int type, int page, int size) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return params;
    }

    /**
     * user/share/save.html：分享统计
     */
    public static Map<String, String> getShareSaveParams(int articleId, int type) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("articleId", String.valueOf(articleId));
        params.put("type", String.valueOf(type));
        return params;
    }
}
