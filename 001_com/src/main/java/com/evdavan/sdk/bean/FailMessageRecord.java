/*
 * Plain holder for a failed message's text and a long time value, which start as null and 0 until
 * set.
 */
package com.evdavan.sdk.bean;

/**
 * 发送失败的私信记录。
 */
public class FailMessageRecord {

    private long time;
    private String message;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
