/*
 * Represents one system notice that Gson reads from the keys id, content, title, createTime and
 * sysMsg_isRead, and that is read through IMessage just as Message is. Equality and hashing use
 * the four content fields but not the read flag, while the parcel carries all five fields.
 * getDateline returns createTime unchanged, with no seconds-to-milliseconds step.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemMessage implements Parcelable,IMessage {

        @Expose
        @SerializedName("id")
        private int messageId;
        @Expose
        @SerializedName("content")
        private String message;
        @Expose
        @SerializedName("title")
        private String subject;
        @Expose
        @SerializedName("createTime")
        private long dateline;
        /**
         * Defaults to true, and the implicit no-arg constructor keeps this initializer, so a
         * parsed notice whose JSON has no sysMsg_isRead counts as read.
         */
        @Expose
        @SerializedName("sysMsg_isRead")
        private boolean isRead = true;

        /**
         * isRead is left out, so marking a notice read changes neither its equality nor its hash;
         * a null text equals only null.
         */
        @Override
        public boolean equals(Object o) {
	        if (this == o)
		        return true;
	        if (o == null || getClass() != o.getClass())
		        return false;

	        SystemMessage that = (SystemMessage) o;

	        if (dateline != that.dateline)
		        return false;
	        if (messageId != that.messageId)
		        return false;
	        if (message != null ? !message.equals(that.message) : that.message != null)
		        return false;
	        if (subject != null ? !subject.equals(that.subject) : that.subject != null)
		        return false;

	        return true;
        }

        @Override
        public long getDateline() {
	        // Returned as parsed from createTime, without the times-1000 scaling that Message
	        // applies to its dateline.
	        return dateline;
        }

        @Override
        public String getMessage() {
	        return message;
        }

        public int getMessageId() {
	        return messageId;
        }

        @Override
        public String getSubject() {
	        return subject;
        }

        @Override
        public int hashCode() {
	        int result = message != null ? message.hashCode() : 0;
	        result = 31 * result + messageId;
	        result = 31 * result + (subject != null ? subject.hashCode() : 0);
	        // The sum is formed as a long because dateline is long, then cast back to int, which
	        // keeps its low 32 bits.
	        result = (int) (31 * result + dateline);
	        return result;
        }

        public boolean isRead() {
	        return isRead;
        }

        public void setDateline(long dateline) {
	        this.dateline = dateline;
        }

        public void setMessage(String message) {
	        this.message = message;
        }

        public void setMessageId(int messageId) {
	        this.messageId = messageId;
        }

        public void setRead(boolean isRead) {
	        this.isRead = isRead;
        }

        public void setSubject(String subject) {
	        this.subject = subject;
        }

        @Override
        public String toString() {
	        return "SystemMessage{" +
	               "messageId=" + messageId +
	               ", message='" + message + '\'' +
	               ", subject='" + subject + '\'' +
	               ", dateline=" + dateline +
	               ", isRead=" + isRead +
	               '}';
        }

        /**
         * **************************************************************************************
         * ************ PARCELABLE CODE *************
         * ***************************************
         */
        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The order must match createFromParcel field for field, because Parcel reads values
            // by position.
            parcel.writeString(message);
            parcel.writeInt(messageId);
            parcel.writeString(subject);
            parcel.writeLong(dateline);
            // The flag is written as byte 1 or 0, and createFromParcel reads any nonzero byte back
            // as true.
            parcel.writeByte((byte)(isRead ? 1 : 0));
        }

        /**
         * Android looks up this field by name to rebuild SystemMessage objects from a parcel.
         */
        public static final Parcelable.Creator<SystemMessage> CREATOR = new Parcelable.Creator<SystemMessage>() {

            @Override
            public final SystemMessage createFromParcel(Parcel source) {
                SystemMessage message = new SystemMessage();
                message.message = source.readString();
                message.messageId = source.readInt();
                message.subject = source.readString();
                message.dateline = source.readLong();
                message.isRead = source.readByte() != 0;
                return message;
            }

            @Override
            public final SystemMessage[] newArray(int size) {
                return new SystemMessage[size];
            }

        };

    }
