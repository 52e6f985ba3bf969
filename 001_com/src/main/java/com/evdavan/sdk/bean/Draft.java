/*
 * Plain holder for an unsent private message's target user and text, both null until set and never
 * checked here.
 */
package com.evdavan.sdk.bean;

/**
 * 未发送的私信草稿。
 */
public class Draft {

    private String targetUser;
    private String content;

    public String getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(String targetUser) {
        this.targetUser = targetUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
