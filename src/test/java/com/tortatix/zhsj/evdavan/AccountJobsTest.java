/*
 * Drives the account screens of a simulated game from the start screen through to login. Each test
 * seeds accounts on the test server, calls platform.login(), opens each screen the SDK starts with
 * open(), fills fields with type() and taps with click(), then checks toasts, fragments and server
 * state. Results from finished screens are passed to their parents by hand with returnResult.
 * Success is judged by autoLogin() showing up in JniProxy.CALLS.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.login.GameActivateActivity;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.RegisterActivity;
import com.evdavan.sdk.ui.login.RegisterVerificationFragment;
import com.evdavan.sdk.ui.login.ResetPasswordFragment;
import com.evdavan.sdk.ui.login.SetUserInfoFragment;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.login.VerificationFragment;
import com.tortatix.mini.chuhan.JniProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

/** Register, reset password, third-party login pages and game activation, from the start screen. */
public class AccountJobsTest extends GameTestBase {

	/**
	 * Looks a string resource up by name at run time, so tests compare against the app's own text
	 * without an R reference; an unknown name gives id 0, and getString then throws
	 * Resources.NotFoundException.
	 */
	static String str(Activity a, String name) {
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	/**
	 * Polls through waitFor, which idles the main looper each round, until the latest toast equals
	 * text, failing after waitFor's 15 s limit; it fits toasts that follow a background request,
	 * while a toast raised on the main thread by the click itself can be asserted right away.
	 */
	static void toast(String text) throws InterruptedException {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerByPhoneChecksTakenNameAndCode() throws Exception {
		// The first number is already on the server, so its confirm must be refused and only the
		// second number reaches the code screen.
		server.addAccount("13800000001", "taken1");
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		click(start, "lib_evdavan_start_layout");
		LoginActivity login = open(LoginActivity.class);
		click(login, "lib_register");
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, "lib_account", "13800000001");
		click(reg, "lib_confirm");
		toast("该账号已被注册");
		type(reg, "lib_account", "13800000002");
		click(reg, "lib_confirm");
		// The wrong code is the real one with x put in front, so it can never match.
		waitFor("the code screen", () -> fragment(reg) instanceof RegisterVerificationFragment);
		type(reg, "lib_verification_code", "x" + server.codeFor("13800000002"));
		click(reg, "lib_confirm");
		toast("验证失败，请检查验证码！");
		// The current code is kept so the wait below can tell when the resend has produced a
		// different one.
		String first = server.codeFor("13800000002");
		// The resend button is disabled right after sending; advancing the main looper's clock by
		// 62 s runs the countdown's posted callbacks, after which it must be enabled.
		assertFalse(view(reg, "lib_again_send").isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertTrue("enabled after the countdown", view(reg, "lib_again_send").isEnabled());
		click(reg, "lib_again_send");
		waitFor("a new code", () -> !first.equals(server.codeFor("13800000002")));
		type(reg, "lib_verification_code", server.codeFor("13800000002"));
		click(reg, "lib_confirm");
		waitFor("the user info screen", () -> fragment(reg) instanceof SetUserInfoFragment);
		type(reg, "lib_name", "新玩家");
		type(reg, "lib_password", "pw12345");
		click(reg, "lib_confirm");
		// A newly registered account meets the activation screen; activateByTest activates it on
		// the server and returns the start screen, whose lib_login_layout entry logs in again.
		click(activateByTest(), "lib_login_layout");
		waitForCall("autoLogin()");
		assertEquals("新玩家", platform.getUserName());
	}

	@Test
	public void registerByEmailSkipsTheCodeAndChecksTheForm() throws Exception {
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		click(start, "lib_evdavan_start_layout");
		LoginActivity login = open(LoginActivity.class);
		click(login, "lib_register");
		RegisterActivity reg = open(RegisterActivity.class);
		// An address, unlike the phone number above, leads straight to the user info step with no
		// code screen.
		type(reg, "lib_account", "xin@example.com");
		click(reg, "lib_confirm");
		waitFor("the user info screen", () -> fragment(reg) instanceof SetUserInfoFragment);
		// The toast is read right after the click with no wait, so the refusal of abc must come
		// from the form check on the main thread, not from a server reply.
		type(reg, "lib_name", "abc");
		type(reg, "lib_password", "pw12345");
		click(reg, "lib_confirm");
		assertEquals(str(reg, "SetUserInfoFragment_11"), ShadowToast.getTextOfLatestToast());
		type(reg, "lib_name", "youxiang");
		click(reg, "lib_confirm");
		click(activateByTest(), "lib_login_layout");
		waitForCall("autoLogin()");
		assertEquals("youxiang", platform.getUserName());
	}

	/** Opens the forgot-password screen from the own-account login and sends a code to a registered account. */
	private static RegisterActivity forgot(StartAccountActivity start, LoginActivity[] login, String unknown, String known, String notRegistered) throws Exception {
		// login is a one-slot array so the caller also gets the LoginActivity back; first the
		// unknown account must raise the notRegistered string's toast, then the known one must
		// reach the code screen.
		click(start, "lib_evdavan_start_layout");
		login[0] = open(LoginActivity.class);
		click(login[0], "lib_forget_password");
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, "lib_account", unknown);
		click(reg, "lib_confirm");
		toast(str(reg, notRegistered));
		type(reg, "lib_account", known);
		click(reg, "lib_confirm");
		waitFor("the code screen", () -> fragment(reg) instanceof VerificationFragment);
		return reg;
	}

	@Test
	public void forgotPasswordByEmailChecksBothPasswordsAndLogsIn() throws Exception {
		server.addAccount("zhaohui@example.com", "old111");
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		// One-element holder that forgot fills with the login screen it opens.
		LoginActivity[] login = new LoginActivity[1];
		// Each test passes the resource name for its own account kind, since an address and a
		// phone number get different not-registered messages.
		RegisterActivity reg = forgot(start, login, "nobody@example.com", "zhaohui@example.com", "SendEmailOrPhoneFragment_11");
		type(reg, "lib_verification_code", server.codeFor("zhaohui@example.com"));
		click(reg, "lib_confirm");
		waitFor("the reset screen", () -> fragment(reg) instanceof ResetPasswordFragment);
		type(reg, "lib_new_pwd", "new222");
		// The two passwords differ in one character, so the mismatch message must appear at once
		// and the screen stays open.
		type(reg, "lib_check_pwd", "new223");
		click(reg, "lib_confirm");
		assertEquals(str(reg, "PasswordForgotResetPasswordFragment_4"), ShadowToast.getTextOfLatestToast());
		type(reg, "lib_check_pwd", "new222");
		click(reg, "lib_confirm");
		waitFor("the reset screen to close", reg::isFinishing);
		// Results travel up by hand, reset screen to login screen to start screen, because the
		// test builds every activity itself and nothing delivers them otherwise.
		returnResult(reg, login[0]);
		returnResult(login[0], start);
		waitForCall("autoLogin()");
		assertEquals("zhaohui@example.com", platform.getUserName());
	}

	@Test
	public void forgotPasswordByPhoneResetsThePassword() throws Exception {
		server.addAccount("13700000003", "old333");
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		LoginActivity[] login = new LoginActivity[1];
		RegisterActivity reg = forgot(start, login, "13700000009", "13700000003", "SendEmailOrPhoneFragment_12");
		type(reg, "lib_verification_code", server.codeFor("13700000003"));
		click(reg, "lib_confirm");
		waitFor("the reset screen", () -> fragment(reg) instanceof ResetPasswordFragment);
		type(reg, "lib_new_pwd", "new444");
		type(reg, "lib_check_pwd", "new444");
		click(reg, "lib_confirm");
		waitFor("the reset screen to close", reg::isFinishing);
		returnResult(reg, login[0]);
		returnResult(login[0], start);
		waitForCall("autoLogin()");
		// Each later() lets the wall clock pass the SDK's guard between login, logout and the next
		// login, so none of these calls lands inside the previous one's window.
		later();
		platform.logoutPlatform();
		waitFor("the logout", () -> EvdavanPlatform.getInstance().getCurrentAccount(game) == null);
		later();
		platform.login();
		// Logging in again with the new password proves the reset reached the server.
		passwordLogin(open(StartAccountActivity.class), "lib_local_login", "13700000003", "new444");
		waitFor("the login", () -> platform.isLogined());
	}

	@Test
	public void gameActivationIsRefusedAndChangeAccountLogsOut() throws Exception {
		// The account exists but is marked inactive, so a correct password login leads to the
		// activation screen instead of the game.
		int id = server.addAccount("jihuo01", "pw7777");
		server.setActive(id, false);
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		click(start, "lib_evdavan_start_layout");
		LoginActivity login = open(LoginActivity.class);
		type(login, "lib_account", "jihuo01");
		type(login, "lib_password", "pw7777");
		click(login, "lib_login_button");
		GameActivateActivity activate = open(GameActivateActivity.class);
		// An empty code is refused by the form check, read right after the click.
		click(activate, "lib_submit");
		assertEquals(str(activate, "GameActivateFragment_3"), ShadowToast.getTextOfLatestToast());
		type(activate, "lib_input_activation_num", "ABCD-1234");
		click(activate, "lib_submit");
		toast("激活码无效");
		// A refused code keeps the screen open, and the game must not have been logged in.
		assertFalse(activate.isFinishing());
		assertFalse(JniProxy.CALLS.contains("autoLogin()"));
		// Changing account ends the screen and clears the current account at once, with no wait
		// needed.
		click(activate, "lib_change_other_account");
		assertTrue(activate.isFinishing());
		assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
		StartAccountActivity again = open(StartAccountActivity.class);
		// The same inactive account then arrives through the QQ web callback; it must still meet
		// activation, and after the result returns and a second passes the game has received no
		// call at all.
		click(again, "lib_qq_login");
		LoginActivity page = open(LoginActivity.class);
		navigate(page, loginCallback(id, server.tokenFor(id), "jihuo01"));
		open(GameActivateActivity.class);
		returnResult(page, again);
		later();
		assertTrue("no login before the activation: " + JniProxy.CALLS, JniProxy.CALLS.isEmpty());
	}

	/** The URL a web page screen (third-party login or bind) loaded first. */
	static String loaded(Activity a) {
		// Takes the first child of content_layout as the WebView and returns the last URL its
		// shadow recorded as loaded.
		return shadowOf((WebView) ((ViewGroup) view(a, "content_layout")).getChildAt(0)).getLastLoadedUrl();
	}

	/** The page navigates to this URL: its WebView client handles it (true) or lets it load (false). */
	static boolean navigate(Activity a, String url) {
		WebView web = (WebView) ((ViewGroup) view(a, "content_layout")).getChildAt(0);
		// The client is called directly because a Robolectric WebView loads nothing and so never
		// hands URLs to its client on its own.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/**
	 * Builds the success callback the login page watches for; only the nickname (a fixed prefix
	 * plus name) is URL-encoded, so name and token are placed raw, e.g. id 5, token t, name a give
	 * userId=5&username=a&...&token=t&flag=1&isActive=true.
	 */
	static String loginCallback(int userId, String token, String name) throws Exception {
		return "http://user.sdkportal.example/m/home?userId=" + userId + "&username=" + name + "&nickname="
				+ URLEncoder.encode("玩家" + name, "UTF-8") + "&token=" + token + "&flag=1&isActive=true";
	}

	@Test
	public void qqLoginPageOpensAndItsCallbackLogsIn() throws Exception {
		// No password is set: this account is only reached through the web callback in this test.
		int id = server.addAccount("qqwanjia", null);
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		click(start, "lib_qq_login");
		LoginActivity page = open(LoginActivity.class);
		assertTrue(fragment(page) instanceof ThirdLoginFragment);
		// The first page loaded must be the QQ authorization page, with the encoded redirect
		// string embedded in its query.
		assertTrue(loaded(page), loaded(page).startsWith("http://openapi.qzone.qq.com/oauth/show?"));
		assertTrue(loaded(page).contains(URLEncoder.encode("user.sdkportal.example/qqLogin?MSDK:APPID:1001:1", "UTF-8")));
		// A page inside the authorization flow is left to load (false); the callback carrying
		// error=1 is taken by the client (true), shows ThirdLoginFragment_4 and ends the page.
		assertFalse(navigate(page, "http://openapi.qzone.qq.com/oauth/next"));
		assertTrue(navigate(page, "http://user.sdkportal.example/m/home?error=1"));
		assertEquals(str(page, "ThirdLoginFragment_4"), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// Tapping QQ again on the same start screen opens a fresh login page for the success path.
		click(start, "lib_qq_login");
		LoginActivity again = open(LoginActivity.class);
		assertTrue(navigate(again, loginCallback(id, server.tokenFor(id), "qqwanjia")));
		waitFor("the login page to close", again::isFinishing);
		returnResult(again, start);
		waitForCall("autoLogin()");
		assertEquals("qqwanjia", platform.getUserName());
	}
}
