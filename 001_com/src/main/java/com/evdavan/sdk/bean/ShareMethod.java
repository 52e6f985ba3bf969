package com.evdavan.sdk.bean;

import android.view.View;

/**
 * 分享方式：图标、说明及点击处理。
 */
public class ShareMethod {

    private int icon;
    private String description;
    private View.OnClickListener onClickListener;

    public ShareMethod(int icon, String description) {
        this.icon = icon;
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
