/*
 * Builds server request URLs by appending endpoint paths to a base URL held in a static field.
 * setBaseUrl must run before any URL is built, and every later call uses the latest value.
 */
package com.prinetix.www.api;

/**
 * 服务器接口地址
 */
public class Api {

    /**
     * 接口根地址，由 Application 从配置 api_base_url 设置
     */
    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getRequsetBaseUrl(String path) {
        return baseUrl + path;
    }

    /**
     * 最热表情（分页，从0开始）
     */
    public static String getHotList(int page, int size) {
        // Example: page 2 and size 20 give the base followed by
        // /api/bq/item/hotList.html?page=2&size=20.
        return getRequsetBaseUrl("/api/bq/item/hotList.html?page=" + page + "&size=" + size);
    }

    /**
     * 最新表情（分页，从0开始）
     */
    public static String getNewList(int page, int size) {
        return getRequsetBaseUrl("/api/bq/item/newList.html?page=" + page + "&size=" + size);
    }
}
