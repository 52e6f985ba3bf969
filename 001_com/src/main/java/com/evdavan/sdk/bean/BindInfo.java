/*
 * Carries QQ and Sina Weibo binding flags and nicknames on top of the common reply, so the reply
 * code and message travel with them; the flags start false and the nicknames null until set.
 */
package com.evdavan.sdk.bean;

/**
 * 第三方账号（新浪微博、QQ）绑定信息。
 */
public class BindInfo extends BaseResult<Object> {

    private boolean sinaBind;
    private boolean qqBind;
    private String sinaNickname;
    private String qqNickName;

    public boolean isSinaBind() {
        return sinaBind;
    }

    public void setSinaBind(boolean sinaBind) {
        this.sinaBind = sinaBind;
    }

    public boolean isQQBind() {
        return qqBind;
    }

    public void setQQBind(boolean qqBind) {
        this.qqBind = qqBind;
    }

    public String getSinaNickname() {
        return sinaNickname;
    }

    public void setSinaNickname(String sinaNickname) {
        this.sinaNickname = sinaNickname;
    }

    public String getQQNickName() {
        return qqNickName;
    }

    public void setQQNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }
}
