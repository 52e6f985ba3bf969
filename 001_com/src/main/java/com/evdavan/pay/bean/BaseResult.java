/*
 * Gson target for pay-server replies, with the payload type chosen by each subclass through T.
 */
package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;

/**
 * 服务器返回结果：code 0 为成功；没有读到 code（空或无法解析的返回）时保持 -1，即网络错误
 */
public class BaseResult<T> {

    @Expose
    private int code = -1;
    @Expose
    private String msg;
    @Expose
    private int count;
    /**
     * Typed by the subclass, e.g. String in AlipayPluginResult and Object in OrderResult.
     */
    @Expose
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

    public int getCount() {
        return count;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
