package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛版块。
 */
public class Section implements Parcelable {

    @Expose
    @SerializedName("fid")
    private int forumId;

    @Expose
    @SerializedName("name")
    private String forumName;

    @Expose
    @SerializedName("threads")
    private int threadCount;

    @Expose
    @SerializedName("posts")
    private int totalPosts;

    @Expose
    @SerializedName("todayposts")
    private int todayPostsCount;

    public Section() {
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel parcel) {
            Section section = new Section();
            section.forumId = parcel.readInt();
            section.forumName = parcel.readString();
            section.threadCount = parcel.readInt();
            section.totalPosts = parcel.readInt();
            section.todayPostsCount = parcel.readInt();
            return section;
        }

        @Override
        public Section[] newArray(int i) {
            return new Section[i];
        }
    };

    public int getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    public void setTodayPostsCount(int todayPostsCount) {
        this.todayPostsCount = todayPostsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(forumId);
        parcel.writeString(forumName);
        parcel.writeInt(threadCount);
        parcel.writeInt(totalPosts);
        parcel.writeInt(todayPostsCount);
    }
}
