/*
 * Holds one forum topic as parsed by Gson from the JSON keys in @SerializedName, and is passed
 * between components as a Parcelable. The two time fields are kept as received, in seconds, and
 * only their getters scale them to milliseconds. The setters, the Parcel and toString all use the
 * raw seconds. writeToParcel and CREATOR must list the eight fields in the same order and with the
 * same types, since a Parcel is read purely by position.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛主题信息
 *
 */
public class Theme implements Parcelable {

    public static final int HIGH_LIGHT = 1; // 高亮主题

    @Expose
    @SerializedName("tid")
    private int id;
    @Expose
    @SerializedName("subject")
    private String title;
    @Expose
    @SerializedName("author")
    private String author;
    /**
     * Seconds as sent under "dbdateline"; see getPublishTime for the conversion.
     */
    @Expose
    @SerializedName("dbdateline")
    private long publishTime;
    @Expose
    @SerializedName("dblastpost")
    private long lastReplyTime;
    /**
     * Kept as the string from "replies", so callers must parse it before any arithmetic.
     */
    @Expose
    @SerializedName("replies")
    private String commentNum;
    /**
     * Raw "displayorder" value; this class gives no meaning to particular levels.
     */
    @Expose
    @SerializedName("displayorder")
    private int displayLevel;
    @Expose
    @SerializedName("highlight")
    private int highlight;

    public Theme() {
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel parcel) {
            Theme theme = new Theme();
            theme.id = parcel.readInt();
            theme.title = parcel.readString();
            theme.author = parcel.readString();
            theme.publishTime = parcel.readLong();
            theme.lastReplyTime = parcel.readLong();
            theme.commentNum = parcel.readString();
            theme.displayLevel = parcel.readInt();
            theme.highlight = parcel.readInt();
            return theme;
        }

        @Override
        public Theme[] newArray(int i) {
            return new Theme[i];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * The stored value is in seconds, so multiplying by 1000 gives milliseconds, e.g. 1500000000
     * becomes 1500000000000. The product is a long, so realistic timestamps cannot overflow.
     */
    public long getPublishTime() {
        return publishTime * 1000;
    }

    /**
     * Same seconds-to-milliseconds scaling as getPublishTime.
     */
    public long getLastReplyTime() {
        return lastReplyTime * 1000;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Takes seconds, matching the JSON, because getPublishTime multiplies by 1000. Passing
     * milliseconds here would make the getter 1000 times too large.
     */
    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Takes seconds, for the same reason as setPublishTime.
     */
    public void setLastReplyTime(long lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setDisplayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(author);
        // Raw seconds are written, so a Theme read back from a Parcel converts the same way in its
        // getters.
        parcel.writeLong(publishTime);
        parcel.writeLong(lastReplyTime);
        parcel.writeString(commentNum);
        parcel.writeInt(displayLevel);
        parcel.writeInt(highlight);
    }

    @Override
    public String toString() {
        // Shows the raw second values, not the millisecond values the getters return.
        return "Theme{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", publishTime=" + publishTime +
                ", lastReplyTime=" + lastReplyTime +
                ", commentNum='" + commentNum + '\'' +
                ", displayLevel=" + displayLevel +
                ", highlight=" + highlight +
                '}';
    }
}
