/*
 * Holds one page of collected thread entries that Gson reads from the keys total_count, tpp and
 * thread_list. It also keeps a currentPage counter that is not part of the JSON and starts at 1.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonCollectionList {

	@Expose
	@SerializedName("total_count")
	private int totalCount;

	/**
	 * Here the page size comes from the key tpp, whereas SessionList and MessageList read it from
	 * perpage.
	 */
	@Expose
	@SerializedName("tpp")
	private int perPageCount;
	@Expose
	@SerializedName("thread_list")
	private List<PersonalCollection> personCollectionList;

	private int currentPage=1;


	public int getCurrentPage() {
		return currentPage;
	}

	public int getPerPageCount() {
		return perPageCount;
	}

	public List<PersonalCollection> getPersonCollectionList() {
		return personCollectionList;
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

	/**
	 * Stores the given list reference as is; the getter returns it unchanged and unsorted.
	 */
	public void setPersonCollectionList(List<PersonalCollection> sessionList) {
		this.personCollectionList = sessionList;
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
				", personCollectionList=" + personCollectionList +
				'}';
	}
}
