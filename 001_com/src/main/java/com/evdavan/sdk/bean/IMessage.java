/*
 * Common read view that both Message and SystemMessage implement.
 */
package com.evdavan.sdk.bean;

public interface IMessage {

    public long getDateline();

    public String getMessage();

    public String getSubject();

}
