/*
 * Holds one page of conversations that Gson reads from the keys total_count, perpage and list,
 * with a currentPage counter that starts at 1 and is set by the caller.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionList {

	@Expose
	@SerializedName("total_count")
	private int totalCount;
	@Expose
	@SerializedName("perpage")
	private int perPageCount;
	@Expose
	@SerializedName("list")
	private List<Session> sessionList;

	/**
	 * Not present in the JSON; only setCurrentPage changes it.
	 */
	private int currentPage = 1;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPerPageCount() {
		return perPageCount;
	}

	public List<Session> getSessionList() {
		// Returns the parsed list as is, in server order; unlike MessageList, no sorting happens
		// here.
		return sessionList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPerPageCount(int perPageCount) {
		this.perPageCount = perPageCount;
	}

	public void setSessionList(List<Session> sessionList) {
		this.sessionList = sessionList;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		return "SessionList{" +
				"totalCount=" + totalCount +
				", perPageCount=" + perPageCount +
				", currentPage=" + currentPage +
				", sessionList=" + sessionList +
				'}';
	}
}
