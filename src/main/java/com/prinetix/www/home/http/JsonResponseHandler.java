/*
 * Adapts a raw HTTP outcome into typed callbacks. Callers pass the status, headers and body text
 * to sendResponse, or a Throwable to sendFailure. One of onSuccess or onFailure then runs on the
 * calling thread, with the body parsed by fastjson into clazz.
 */
package com.prinetix.www.home.http;

import com.alibaba.fastjson.JSON;

import org.apache.http.Header;

import java.io.IOException;

/**
 * 把服务器返回的 JSON 解析成 clazz：2xx 回调 onSuccess，其余（含无应答，statusCode 为 0）回调 onFailure
 */
public abstract class JsonResponseHandler<T> {

    private final Class<T> clazz;

    public JsonResponseHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse);

    /**
     * 收到应答：解析不了的正文给出 null
     */
    public void sendResponse(int statusCode, Header[] headers, String rawJson) {
        // The body is parsed before the status check, so an error body that matches clazz still
        // reaches onFailure as errorResponse.
        T response = parseResponse(rawJson);
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, headers, rawJson, response);
        } else {
            onFailure(statusCode, headers, new IOException("HTTP " + statusCode), rawJson, response);
        }
    }

    /**
     * 没有应答（网络不通、连接失败）
     */
    public void sendFailure(Throwable throwable) {
        // Status 0, together with null headers, body and errorResponse, marks that no answer
        // arrived.
        onFailure(0, null, throwable, null, null);
    }

    private T parseResponse(String rawJson) {
        if (rawJson == null || rawJson.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(rawJson, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
