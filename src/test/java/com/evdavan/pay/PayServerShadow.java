package com.evdavan.pay;

import com.evdavan.pay.api.HttpClient;
import com.evdavan.pay.api.HttpRequest;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Takes the place of the pay host in tests: records each request the pay code sends, answers {@link #reply}. */
@Implements(HttpClient.class)
public class PayServerShadow {
	static final List<HttpRequest> requests = new ArrayList<>();
	static String reply = "";

	@Implementation
	public String execute(HttpRequest request) {
		requests.add(request);
		return reply;
	}

	/** The decoded name=value pairs of a query or form body (what the server reads). */
	static TreeMap<String, String> params(String text) throws Exception {
		TreeMap<String, String> p = new TreeMap<>();
		for (String pair : text.substring(text.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	/** The pay sign rule: md5 of the values in key order (without sign and the unsigned names), then the key. */
	static String sortedSign(Map<String, String> p, String key, String... unsigned) throws Exception {
		TreeMap<String, String> signed = new TreeMap<>(p);
		signed.remove("sign");
		for (String name : unsigned) signed.remove(name);
		return md5(String.join("", signed.values()) + key);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
