/*
 * HomeFragment treats this reply as a page only when code is "0" and data is non-null; a list
 * shorter than ten marks the last page.
 */
package com.prinetix.www.home.bean;

import java.util.List;

/**
 * article/list.html 的返回：code 为 "0" 时 data 为一页内容
 */
public class ArticleListResponse {

    private String code;
    private List<ArticleView> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ArticleView> getData() {
        return data;
    }

    public void setData(List<ArticleView> data) {
        this.data = data;
    }
}
