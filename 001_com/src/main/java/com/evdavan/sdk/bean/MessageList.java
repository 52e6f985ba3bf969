/*
 * Holds one page of a conversation's messages that Gson reads from the keys total_count, perpage
 * and list. It also keeps a currentPage counter that the caller manages, starting at 1.
 * getMessageList sorts the stored list by time before returning it.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageList {

	@Expose
	@SerializedName("total_count")
	private int totalCount;
	@Expose
	@SerializedName("perpage")
	private int perPageCount;
	@Expose
	@SerializedName("list")
	private List<Message> messageList;

	/**
	 * Not read from JSON; it starts at 1 and changes only through setCurrentPage.
	 */
	private int currentPage=1;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MessageList that = (MessageList) o;

		if (currentPage != that.currentPage)
			return false;
		if (perPageCount != that.perPageCount)
			return false;
		if (totalCount != that.totalCount)
			return false;
		if (!messageList.equals(that.messageList))
			return false;
		return true;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<Message> getMessageList() {
		// Sorts the stored list in place on every call, oldest first by getDateline, so both the
		// caller and this object see the sorted order; a null or single-item list is returned
		// untouched.
		if (messageList!=null&&messageList.size()>1)
			Collections.sort(messageList, new Comparator<Message>() {
				@Override
				public int compare(Message lhs, Message rhs) {
					// Returns 1, -1 or 0 instead of subtracting, which avoids overflow when the
					// long difference is cast to int; ties keep their input order because
					// Collections.sort is stable.
					return lhs.getDateline() > rhs.getDateline() ? 1 : (lhs
							.getDateline() < rhs.getDateline() ? -1 : 0);
				}
			});
		return messageList;
	}

	public int getPerPageCount() {
		return perPageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public int hashCode() {
		int result = totalCount;
		result = 31 * result + perPageCount;
		result = 31 * result + currentPage;
		result = 31 * result + messageList.hashCode();
		return result;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setMessageList(List<Message> sessionList) {
		this.messageList = sessionList;
	}

	public void setPerPageCount(int perPageCount) {
		this.perPageCount = perPageCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		return "MessageList{" +
				"currentPage=" + currentPage +
				", totalCount=" + totalCount +
				", perPageCount=" + perPageCount +
				", messageList=" + messageList +
				'}';
	}
}
