/*
 * One collected thread entry with its thread id, entry id, subject and time, read by Gson from
 * tid, favid, subject and dbdateline.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonalCollection {

	@Expose
	@SerializedName("tid")
	private int themeId;
	@Expose
	@SerializedName("favid")
	private int favId;
	@Expose
	@SerializedName("subject")
	private String title;
	/**
	 * Holds seconds from dbdateline, and setTime also takes seconds, while getTime returns
	 * milliseconds.
	 */
	@Expose
	@SerializedName("dbdateline")
	private long time;

	public int getFavId() {
		return favId;
	}

	public int getThemeId() {
		return themeId;
	}

	public long getTime() {
		// For example, 1400000000 becomes 1400000000000; the 1000L literal keeps the
		// multiplication in long.
		return time*1000L;
	}

	public String getTitle() {
		return title;
	}

	public void setFavId(int favId) {
		this.favId = favId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "PersonalCollection{" +
				"themeId=" + themeId +
				", favId=" + favId +
				", title='" + title + '\'' +
				", time=" + time +
				'}';
	}
}
