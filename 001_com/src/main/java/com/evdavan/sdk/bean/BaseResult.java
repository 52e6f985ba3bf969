/*
 * Generic reply holder with a code, a message and a typed payload; unlike the pay package's
 * version it carries no annotations, and its fields are filled through the setters.
 */
package com.evdavan.sdk.bean;

/**
 * 用户服务器的通用返回结果，由JsonParser手工解析。
 * code为0表示成功；新建的结果默认为失败（1）。
 */
public class BaseResult<T> {

    private int code = 1;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
