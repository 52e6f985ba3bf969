/*
 * Login request body that carries a platform token and platform user id beside the CommReq fields;
 * both are marked @Expose for Gson.
 */
package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

public class LoginReq extends CommReq {
	
	
	@Expose
	private String platToken ;

	@Expose
	private String platUid ;
	
	public String getPlatToken() {
		return platToken;
	}

	public String getPlatUid() {
		return platUid;
	}

	public void setPlatToken(String platToken) {
		this.platToken = platToken;
	}

	public void setPlatUid(String platUid) {
		this.platUid = platUid;
	}
	
	
}
