/*
 * Read view of a conversation, with type codes for forum, platform and app sessions.
 */
package com.evdavan.sdk.bean;

public interface ISession {

	public static final int SESSION_TYPE_FORUM = 0;
	public static final int SESSION_TYPE_PLATFORM = 1;
	public static final int SESSION_TYPE_APP = 2;

	public int getSessionType();

	public boolean isHasNewMessage();

	public boolean isSystemSession();

	public String getToUserHead();

}
