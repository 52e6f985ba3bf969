/*
 * Represents one private message that Gson fills from keys such as plid, pmid and dateline, and
 * that can be written to an Android Parcel. All eleven fields, including the local-only state,
 * take part in equals, hashCode and the parcel, so these three must be changed together when a
 * field is added. getDateline turns the stored seconds into milliseconds for the IMessage view.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message implements Parcelable, IMessage {
	@Expose
	@SerializedName("plid")
	private int sessionId;
	@Expose
	@SerializedName("pmid")
	private int messageId;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("msgfromid")
	private int fromUserId;
	@Expose
	@SerializedName("msgfrom")
	private String fromUser;
	@Expose
	@SerializedName("msgtoid")
	private int toUserId;
	@Expose
	@SerializedName("subject")
	private String subject;
	/**
	 * Unix seconds as sent by the server; only getDateline converts them to milliseconds, while
	 * setDateline and the parcel keep seconds.
	 */
	@Expose
	@SerializedName("dateline")
	private long dateline;
	@Expose
	@SerializedName("myavatarurl")
	private String fromAuthorHead;
	@Expose
	@SerializedName("toavatarurl")
	private String toUserHead;
	//该参数用于显示消息状态
	private int state;

	/**
	 * Values for state. state has no JSON key and no initializer, so a new or parsed Message holds
	 * 0, the same as STATE_SEND_SUCCESS, until setState is called; STATE_DEFAULT is -1.
	 */
	public static final int STATE_SEND_SUCCESS = 0;
	public static final int STATE_SEND_FAIL = 1;
	public static final int STATE_ON_SENDING = 2;
	public static final int STATE_DEFAULT = -1;

	/**
	 * Compares every field including the local state, so the same server message in two send
	 * states is not equal; a null string equals only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Message message1 = (Message) o;

		if (dateline != message1.dateline)
			return false;
		if (fromUserId != message1.fromUserId)
			return false;
		if (toUserId != message1.toUserId)
			return false;
		if (sessionId != message1.sessionId)
			return false;
		if (messageId != message1.messageId)
			return false;
		if (fromUser != null ? !fromUser.equals(message1.fromUser) : message1.fromUser != null)
			return false;
		if (message != null ? !message.equals(message1.message) : message1.message != null)
			return false;
		if (subject != null ? !subject.equals(message1.subject) : message1.subject != null)
			return false;
		if (fromAuthorHead != null ? !fromAuthorHead.equals(message1.fromAuthorHead) : message1.fromAuthorHead != null)
			return false;
		if (toUserHead != null ? !toUserHead.equals(message1.toUserHead) : message1.toUserHead != null)
			return false;
		if (state != message1.state)
			return false;
		return true;
	}

	@Override
	public long getDateline() {
		// Converts seconds to milliseconds in long arithmetic, for example 1400000000 becomes
		// 1400000000000; MessageList sorts by this value.
		return dateline * 1000;
	}

	public String getFromAuthorHead() {
		return fromAuthorHead;
	}

	public String getFromUser() {
		return fromUser;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getState() {
		return state;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	public String getToUserHead() {
		return toUserHead;
	}

	public int getToUserId() {
		return toUserId;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals so that equal messages hash alike; each step multiplies
		// the running value by 31 and adds the next field.
		int result = message != null ? message.hashCode() : 0;
		result = 31 * result + (fromUser != null ? fromUser.hashCode() : 0);
		result = 31 * result + fromUserId;
		result = 31 * result + messageId;
		result = 31 * result + (subject != null ? subject.hashCode() : 0);
		result = 31 * result + sessionId;
		result = 31 * result + toUserId;
		// The sum is computed as a long because dateline is long, then cast back to int, which
		// keeps only its low 32 bits.
		result = (int) (31 * result + dateline);
		result = 31 * result + (fromAuthorHead != null ? fromAuthorHead.hashCode() : 0);
		result = 31 * result + (toUserHead != null ? toUserHead.hashCode() : 0);
		result = 31 * result + state;
		return result;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public void setFromAuthorHead(String fromAuthorHead) {
		this.fromAuthorHead = fromAuthorHead;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setToUserHead(String toUserHead) {
		this.toUserHead = toUserHead;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	@Override
	public String toString() {
		return "Message{" +
				"sessionId=" + sessionId +
				", messageId=" + messageId +
				", message='" + message + '\'' +
				", fromUserId=" + fromUserId +
				", fromUser='" + fromUser + '\'' +
				", toUserId=" + toUserId +
				", subject='" + subject + '\'' +
				", dateline=" + dateline +
				", fromAuthorHead='" + fromAuthorHead + '\'' +
				", toUserHead='" + toUserHead + '\'' +
				", state=" + state +
				'}';
	}

	/**
	 * ***************************************************************************************
	 * *********** PARCELABLE CODE **************
	 * ****************************************
	 */
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order must match createFromParcel exactly, because Parcel values carry no
		// names and a change on either side shifts every later read.
		parcel.writeString(message);
		parcel.writeString(fromUser);
		parcel.writeInt(fromUserId);
		parcel.writeInt(messageId);
		parcel.writeString(subject);
		parcel.writeInt(sessionId);
		parcel.writeInt(toUserId);
		parcel.writeLong(dateline);
		parcel.writeString(fromAuthorHead);
		parcel.writeString(toUserHead);
		parcel.writeInt(state);

	}

	/**
	 * Android looks up this field by name to rebuild Message objects; createFromParcel sets the
	 * private fields directly in the same order that writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {

		@Override
		public final Message createFromParcel(Parcel source) {
			Message message = new Message();
			message.message = source.readString();
			message.fromUser = source.readString();
			message.fromUserId = source.readInt();
			message.messageId = source.readInt();
			message.subject = source.readString();
			message.sessionId = source.readInt();
			message.toUserId = source.readInt();
			message.dateline = source.readLong();
			message.fromAuthorHead = source.readString();
			message.toUserHead = source.readString();
			message.state = source.readInt();
			return message;
		}

		@Override
		public final Message[] newArray(int size) {
			return new Message[size];
		}

	};
	
	/**
	 * **************************************************************************************
	 * ************ PARCELABLE CODE END *************
	 * ***************************************
	 */
}
