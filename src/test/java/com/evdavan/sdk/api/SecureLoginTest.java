/*
 * Lets ApiClient.login build its real request while the UserServer shadow records the encoded form
 * body and replies empty, then parses that body back into fields. The account and password fields
 * are expected to decrypt with the app key to what was typed. sign is expected to equal the MD5 of
 * account, password, app id, t and key concatenated in that order, each computed by methods of
 * standin.server.Store.
 */
package com.evdavan.sdk.api;

import static org.junit.Assert.assertEquals;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.report.ReportManager;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The sign-in form ApiClient sends: the stand-in user server decrypts its credentials and checks its sign. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecureLoginTest.UserServer.class, instrumentedPackages = "com.evdavan.sdk.api")
public class SecureLoginTest {

	static final String KEY = "3f2a9c7e1b5d4086a1c2e3f4a5b6c7d8";

	@Implements(HttpClient.class)
	public static class UserServer {
		static String body;

		@Implementation
		public String send(HttpRequest request) {
			body = request.encodeParams();
			return "";
		}
	}

	/**
	 * Calls a private static String method of standin.server.Store by reflection, with one String
	 * parameter per argument given.
	 */
	static String store(String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = Class.forName("standin.server.Store").getDeclaredMethod(name, types);
		m.setAccessible(true);
		return (String) m.invoke(null, (Object[]) args);
	}

	@Test
	public void credentialsDecryptOnTheServerWithTheAppKey() throws Exception {
		EvdavanSdkCore.getInstance().initAppInfo(RuntimeEnvironment.getApplication(), 1001, KEY, 1);
		ReportManager.getInstance().init(RuntimeEnvironment.getApplication());
		// Mixed Chinese and ASCII text checks that multi-byte characters survive the round trip.
		String password = "密码Pass-0123456789abcdef";
		new ApiClient(RuntimeEnvironment.getApplication()).login("player@example.com", password);
		Map<String, String> form = new HashMap<>();
		for (String pair : UserServer.body.split("&")) {
			// Splits each pair at its first equals sign and URL-decodes the value, so encoded
			// characters compare as typed.
			form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		assertEquals("player@example.com", store("decrypt", form.get("account"), KEY));
		assertEquals(password, store("decrypt", form.get("password"), KEY));
		assertEquals(store("md5", form.get("account") + form.get("password") + "1001" + form.get("t") + KEY), form.get("sign"));
	}
}
