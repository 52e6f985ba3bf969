package com.evdavan.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The email / phone rules the login, register and bind screens apply to what the user typed. */
public class AccountTypeUtilTest {

	/** The stand-in user server's own rule, so what a screen lets through is what the server takes. */
	static boolean server(String rule, String s) throws Exception {
		// Looked up by name on Store, so the app and the server apply the same rule.
		Method m = Class.forName("standin.server.Store").getDeclaredMethod(rule, String.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(null, s);
	}

	@Test
	public void emailsAndMobileNumbersAreToldApart() throws Exception {
		for (String email : new String[] {"player@example.com", "a.b+c@mail.qq.com", "li_lei-1@163.com"}) {
			assertTrue(email, AccountTypeUtil.isEmail(email) && !AccountTypeUtil.isPhone(email) && server("isEmail", email));
		}
		for (String phone : new String[] {"13800138000", "19912345678"}) {
			assertTrue(phone, AccountTypeUtil.isPhone(phone) && !AccountTypeUtil.isEmail(phone) && server("isPhone", phone));
		}
		// The rejects are email without a domain suffix, without a local part, or with a space;
		// phones of 10 or 12 digits, a leading 2, a letter, or a +86 prefix; and non-Latin text.
		for (String bad : new String[] {"player@example", "@example.com", "a b@x.cn", "1380013800", "138001380000",
				"23800138000", "1380013800a", "+8613800138000", "玩家"}) {
			assertFalse(bad, AccountTypeUtil.isEmail(bad) || AccountTypeUtil.isPhone(bad));
		}
		// Null, empty and blank are all empty, and none is an email or a phone number.
		for (String blank : new String[] {null, "", "   "}) {
			assertTrue(AccountTypeUtil.isEmpty(blank) && !AccountTypeUtil.isEmail(blank) && !AccountTypeUtil.isPhone(blank));
		}
	}
}
