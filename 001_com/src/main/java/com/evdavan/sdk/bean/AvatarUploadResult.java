/*
 * Extends the common reply with the avatar string, which is null until setAvatar is called.
 */
package com.evdavan.sdk.bean;

/**
 * 头像上传结果，avatar为新头像地址。
 */
public class AvatarUploadResult extends BaseResult<Object> {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
