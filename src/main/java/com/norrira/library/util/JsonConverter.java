/*
 * Instance wrapper over fastjson's static parse and serialize calls; parse errors are not caught
 * here.
 */
package com.norrira.library.util;

import com.alibaba.fastjson.JSON;

public class JsonConverter {
    public JsonConverter() {
    }

    public <T> T fromJson(Class<T> tClass, String json) {
        return JSON.parseObject(json, tClass);
    }

    public String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
