package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户服务器消息等接口的返回结果：{"code":0,"msg":"...","result":...}。
 * 没有收到响应时code为-1。
 */
public class StandardBaseResult<T> {

    @Expose
    @SerializedName("code")
    private int code = -1;

    @Expose
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    @Expose
    @SerializedName("result")
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
