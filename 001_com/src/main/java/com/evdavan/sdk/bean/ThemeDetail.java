package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 主题详情的一页：回复列表、总页数、回复长度限制及是否已收藏。
 */
public class ThemeDetail {

    @Expose
    @SerializedName("postlist")
    private List<Comment> commentList;

    @Expose
    @SerializedName("maxpage")
    private int maxPage;

    @Expose
    @SerializedName("reply_limit")
    private ReplyLimit replyLimit;

    @Expose
    @SerializedName("favorite")
    private boolean favorite;

    public List<Comment> getCommentList() {
        return commentList;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public ReplyLimit getReplyLimit() {
        return replyLimit;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
