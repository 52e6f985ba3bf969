package com.evdavan.sdk.bean;

/**
 * 图片选择列表中的一项：type 0 为已选图片，1 为"添加"按钮。
 */
public class GalleryItem {

    private int type;
    private String filePath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
