package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一页主题列表，以及所在版块的统计。
 */
public class ThemeList {

    @Expose
    @SerializedName("thread_list")
    private List<Theme> themeList;

    @Expose
    @SerializedName("total_count")
    private int totalCount;

    @Expose
    @SerializedName("stick_count")
    private int stickCount;

    @Expose
    @SerializedName("threads")
    private int threadCount;

    @Expose
    @SerializedName("posts")
    private int totalPosts;

    @Expose
    @SerializedName("todayposts")
    private int todayPostsCount;

    public List<Theme> getThemeList() {
        return themeList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getStickCount() {
        return stickCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }
}
