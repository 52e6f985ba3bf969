/*
 * Getter-only envelope whose fields come from Gson, with T as the content type.
 */
package com.evdavan.sdk.bean;

import android.text.TextUtils;

import com.evdavan.sdk.api.ErrorMessages;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛接口的返回结果：{"code":0,"message":"...","content":{...}}。
 * 没有收到响应时code为-1。
 */
public class ForumBaseResult<T> {

    @Expose
    @SerializedName("code")
    private int code = -1;

    /**
     * Accepts either "message" or "msg" in the JSON, so both reply styles fill this field.
     */
    @Expose
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    @Expose
    @SerializedName("content")
    private T content;

    public int getCode() {
        return code;
    }

    /**
     * 服务器未给出提示时，按错误码取本地提示。
     */
    public String getMessage() {
        // Null and "" both count as empty, e.g. code 5 with message "" returns
        // ErrorMessages.getMessage(5), and with no reply at all the lookup uses -1.
        if (TextUtils.isEmpty(message)) {
            return ErrorMessages.getMessage(code);
        }
        return message;
    }

    public T getContent() {
        return content;
    }
}
