package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛图片上传结果，aid为附件id。
 */
public class ImageUploadResult {

    @Expose
    @SerializedName("aid")
    private int attachmentId;

    public int getAttachmentId() {
        return attachmentId;
    }
}
