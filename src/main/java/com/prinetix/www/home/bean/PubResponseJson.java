/*
 * Minimal reply that exposes only the status code, which is enough to tell success from failure.
 */
package com.prinetix.www.home.bean;

/**
 * 通用返回：code 为 "0" 表示成功
 */
public class PubResponseJson {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
