/*
 * Holds one system-message session. Gson fills it from the fields marked @Expose, using the JSON
 * keys in @SerializedName, and it is passed between components as a Parcelable. writeToParcel and
 * CREATOR must handle the six fields in the same order and with the same types (int, string, int,
 * string, byte, list), because a Parcel carries no field names. Adding or reordering a field on
 * one side only shifts every later read. The class answers the ISession queries directly, and
 * isSystemSession is fixed to true for this type.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 系统消息
 *
 */
public class SystemSession implements Parcelable, ISession {

    /**
     * Read from the JSON key "appId", not "sessionId", so changing the annotation rather than the
     * field name changes what Gson parses.
     */
    @Expose
    @SerializedName("appId")
    private int sessionId;
    @Expose
    @SerializedName("icon")
    private String toUserHead;
    @Expose
    @SerializedName("type")
    private int sessionType;
    @Expose
    @SerializedName("title")
    private String sessionTitle;
    @Expose
    @SerializedName("sys_isHasNew")
    private boolean isHasNewMessage;
    /**
     * May be null when the JSON has no "msgList". writeList and readArrayList both accept a null
     * list, so null survives a Parcel round trip.
     */
    @Expose
    @SerializedName("msgList")
    private List<SystemMessage> sysMessageList;

    /**
     * No-argument constructor used by CREATOR, which then assigns each field directly in Parcel
     * order.
     */
    public SystemSession() {
    }

    public static final Creator<SystemSession> CREATOR = new Creator<SystemSession>() {
        @Override
        public SystemSession createFromParcel(final Parcel source) {
            final SystemSession systemSession = new SystemSession();
            systemSession.sessionId = source.readInt();
            systemSession.toUserHead = source.readString();
            systemSession.sessionType = source.readInt();
            systemSession.sessionTitle = source.readString();
            systemSession.isHasNewMessage = source.readByte() != 0;
            // The list is read with the class loader of its element type, so app message classes
            // resolve.
            systemSession.sysMessageList = source.readArrayList(SystemMessage.class.getClassLoader());
            return systemSession;
        }

        @Override
        public SystemSession[] newArray(final int size) {
            return new SystemSession[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.sessionId);
        dest.writeString(this.toUserHead);
        dest.writeInt(this.sessionType);
        dest.writeString(this.sessionTitle);
        // Stored as the byte 1 or 0; createFromParcel treats any nonzero byte as true.
        dest.writeByte((byte) (this.isHasNewMessage ? 1 : 0));
        dest.writeList(this.sysMessageList);
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(final int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getToUserHead() {
        return toUserHead;
    }

    public void setToUserHead(final String toUserHead) {
        this.toUserHead = toUserHead;
    }

    @Override
    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(final int sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public void setSessionTitle(final String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    @Override
    public boolean isHasNewMessage() {
        return isHasNewMessage;
    }

    public void setHasNewMessage(final boolean isHasNewMessage) {
        this.isHasNewMessage = isHasNewMessage;
    }

    public List<SystemMessage> getSysMessageList() {
        return sysMessageList;
    }

    public void setSysMessageList(final List<SystemMessage> sysMessageList) {
        this.sysMessageList = sysMessageList;
    }

    /**
     * A constant true for this type, letting callers holding an ISession branch on the kind of
     * session.
     */
    @Override
    public boolean isSystemSession() {
        return true;
    }

    @Override
    public String toString() {
        return "SystemSession{" +
                "sessionId=" + sessionId +
                ", toUserHead='" + toUserHead + '\'' +
                ", sessionType=" + sessionType +
                ", sessionTitle='" + sessionTitle + '\'' +
                ", isHasNewMessage=" + isHasNewMessage +
                ", sysMessageList=" + sysMessageList +
                '}';
    }
}
