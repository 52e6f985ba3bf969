/*
 * Holds one forum user's profile as Gson reads it from JSON keys such as userid, reg_time and
 * extcredits. The three time fields store Unix seconds and are returned as formatted strings
 * through one shared date formatter. getTotalCreditList merges the base credit score with the
 * extra credit entries into a fresh list.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ForumInformation {

	@Expose
	@SerializedName("userid")
	private int userId;
	@Expose
	private String nickname;
	@Expose
	@SerializedName("avatar_url")
	private String avatar;
	@Expose
	@SerializedName("group_title")
	private String userGroup;
	/**
	 * Seconds since the epoch, as are lastVisitTime and lastPublishTime; the getters multiply by
	 * 1000 because java.util.Date takes milliseconds.
	 */
	@Expose
	@SerializedName("reg_time")
	private long registerTime;
	@Expose
	@SerializedName("online_time")
	private int onlineTime;
	@Expose
	@SerializedName("last_visit_time")
	private long lastVisitTime;
	@Expose
	@SerializedName("last_post_time")
	private long lastPublishTime;
	@Expose
	@SerializedName("credits")
	private int credits;
	@Expose
	@SerializedName("extcredits")
	private ArrayList<Credit> extraCreditList;

	/**
	 * The three time getters share this formatter, which uses the JVM default time zone;
	 * SimpleDateFormat keeps mutable state, so concurrent calls on one instance need outside
	 * synchronization.
	 */
	protected SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	public String getAvatar() {
		return avatar;
	}

	public int getCredits() {
		return credits;
	}

	public ArrayList<Credit> getExtraCreditList() {
		return extraCreditList;
	}

	public String getLastPublishTime() {
		// The 1000L literal makes the product a long, so for example 1400000000 seconds becomes
		// 1400000000000 ms without int overflow before formatting.
		return mSimpleDateFormat.format(new Date(lastPublishTime * 1000L));
	}

	public String getLastVisitTime() {
		return mSimpleDateFormat.format(new Date(lastVisitTime * 1000L));
	}

	public String getNickname() {
		return nickname;
	}

	public int getOnlineTime() {
		return onlineTime;
	}

	public String getRegisterTime() {
		return mSimpleDateFormat.format(new Date(registerTime * 1000L));
	}

	public ArrayList<Credit> getTotalCreditList() {
		// A new list is built on every call with the base credits first under a fixed label, so
		// callers may add or remove entries without changing extraCreditList.
		ArrayList<Credit> totalList = new ArrayList<Credit>();
		Credit credit = new Credit();
		credit.setCreditName("积分");
		credit.setScore(this.credits);
		totalList.add(credit);
		// The response may carry no "extcredits"; then only the base credits are returned.
		if (getExtraCreditList() != null) {
			totalList.addAll(getExtraCreditList());
		}
		return totalList;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public int getUserId() {
		return userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public void setExtraCreditList(ArrayList<Credit> extraCreditList) {
		this.extraCreditList = extraCreditList;
	}

	public void setLastPublishTime(long lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Prints the raw second values rather than the formatted dates, and ends with Object's
		// default class-and-hash text.
		return "ForumInformation{" +
				"userId=" + userId +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", userGroup='" + userGroup + '\'' +
				", registerTime='" + registerTime + '\'' +
				", onlineTime='" + onlineTime + '\'' +
				", lastVisitTime='" + lastVisitTime + '\'' +
				", lastPublishTime='" + lastPublishTime + '\'' +
				", credits=" + credits +
				", extraCreditList=" + extraCreditList +
				"} " + super.toString();
	}
}
