package com.evdavan.pay;

import com.evdavan.pay.api.HttpClient;
import com.evdavan.pay.api.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Takes the place of the pay host in tests: answers {@link #reply} to each request the pay code sends. */
@Implements(HttpClient.class)
public class PayServerShadow {
	/**
	 * Static, so the value carries across tests; set it before each pay call.
	 */
	static String reply = "";

	@Implementation
	public String execute(HttpRequest request) {
		return reply;
	}
}
