/*
 * Represents one private-message conversation that Gson reads from keys such as plid, touid and
 * isnew, and that can be written to an Android Parcel. It embeds its newest Message, read from
 * last_message and parcelled through Message's own writeToParcel. sessionType is local-only and
 * defaults to the forum type, and isSystemSession returns false for every instance of this class.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Session implements ISession, Parcelable {
	@Expose
	@SerializedName("plid")
	private int sessionId;
	@Expose
	@SerializedName("authorid")
	private int fromAuthorId;
	@Expose
	@SerializedName("myavatarurl")
	private String fromAuthorHead;
	@Expose
	@SerializedName("touid")
	private int toUserId;
	@Expose
	@SerializedName("tousername")
	private String toUserName;
	@Expose
	@SerializedName("toavatarurl")
	private String toUserHead;
	private int sessionType = ISession.SESSION_TYPE_FORUM;
	@Expose
	@SerializedName("subject")
	private String sessionTitle;
	@Expose
	@SerializedName("isnew")
	private byte isHasNewMessage;
	@Expose
	@SerializedName("last_message")
	private Message lastMessage;

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFromAuthorHead() {
		return fromAuthorHead;
	}

	public int getFromAuthorId() {
		return fromAuthorId;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	@Override
	public int getSessionType() {
		return sessionType;
	}

	@Override
	public String getToUserHead() {
		return toUserHead;
	}

	public int getToUserId() {
		return toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	@Override
	public boolean isHasNewMessage() {
		return isHasNewMessage != 0;
	}

	@Override
	public boolean isSystemSession() {
		// Conversations of this class are never system sessions, whatever their sessionType.
		return false;
	}

	public void setFromAuthorHead(String fromAuthorHead) {
		this.fromAuthorHead = fromAuthorHead;
	}

	public void setFromAuthorId(int fromAuthorId) {
		this.fromAuthorId = fromAuthorId;
	}

	public void setHasNewMessage(boolean isHasNewMessage) {
		// Stores 1 for true and 0 for false, which is the form isHasNewMessage reads back.
		this.isHasNewMessage = (byte) (isHasNewMessage ? 1 : 0);
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionTitle(String sessionTitle) {
		this.sessionTitle = sessionTitle;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public void setToUserHead(String toUserHead) {
		this.toUserHead = toUserHead;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	@Override
	public String toString() {
		return "Session{" +
				"sessionId=" + sessionId +
				", fromAuthorId=" + fromAuthorId +
				", fromAuthorHead='" + fromAuthorHead + '\'' +
				", toUserId=" + toUserId +
				", toUserName='" + toUserName + '\'' +
				", toUserHead='" + toUserHead + '\'' +
				", sessionType=" + sessionType +
				", sessionTitle='" + sessionTitle + '\'' +
				", isHasNewMessage=" + isHasNewMessage +
				", lastMessage=" + lastMessage +
				'}';
	}

	/**
	 * ***************************************************************************************
	 * *********** PARCELABLE CODE **************
	 * ****************************************
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must mirror createFromParcel exactly, because Parcel values are read
		// back by position.
		dest.writeInt(sessionId);
		dest.writeInt(fromAuthorId);
		dest.writeString(fromAuthorHead);
		dest.writeInt(toUserId);
		dest.writeString(toUserName);
		dest.writeString(toUserHead);
		dest.writeInt(sessionType);
		dest.writeString(sessionTitle);
		dest.writeByte(isHasNewMessage);
		// Writes the class name followed by Message's own fields, or a null marker when there is
		// no last message.
		dest.writeParcelable(lastMessage, 0);
	}

	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {

		@Override
		public final Session createFromParcel(Parcel source) {
			Session session = new Session();
			session.sessionId = source.readInt();
			session.fromAuthorId = source.readInt();
			session.fromAuthorHead = source.readString();
			session.toUserId = source.readInt();
			session.toUserName = source.readString();
			session.toUserHead = source.readString();
			session.sessionType = source.readInt();
			session.sessionTitle = source.readString();
			session.isHasNewMessage = source.readByte();
			// Message's class loader is needed to resolve the class name that writeParcelable
			// wrote; the cast matches the type that was written.
			session.lastMessage = (Message) source.readParcelable(Message.class.getClassLoader());
			return session;
		}

		@Override
		public final Session[] newArray(int size) {
			return new Session[size];
		}

	};
	
	/**
	 * **************************************************************************************
	 * ************ PARCELABLE CODE END *************
	 * ***************************************
	 */

}
