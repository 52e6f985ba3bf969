/*
 * Gson model for one reply in a thread, read by the @SerializedName keys. Apart from the local
 * reply flag, which has no @Expose and no JSON key, it has getters only, and the post time is
 * turned from seconds into milliseconds on read.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 主题中的一条回复（楼层）。
 */
public class Comment {

    @Expose
    @SerializedName("pid")
    private int commentId;

    /**
     * 楼层号，以文本保存（作为请求参数原样发送）。
     */
    @Expose
    @SerializedName("number")
    private String floorNumber;

    @Expose
    @SerializedName("author")
    private String author;

    @Expose
    @SerializedName("authorid")
    private int authorId;

    @Expose
    @SerializedName("avatar")
    private String avatar;

    /**
     * HTML内容
     */
    @Expose
    @SerializedName("message")
    private String message;

    /**
     * 秒
     */
    @Expose
    @SerializedName("dateline")
    private long postTime;

    /**
     * 本地标记：刚发表的回复。
     */
    private boolean reply;

    public int getCommentId() {
        return commentId;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 毫秒
     */
    public long getPostTime() {
        // Multiplies the stored seconds as a long, e.g. 90 s gives 90000 ms.
        return postTime * 1000;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }
}
