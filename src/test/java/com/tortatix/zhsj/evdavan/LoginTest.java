/*
 * Drives the game's login() through the start account screen, the password screen, a stored token
 * and a config whose loginType is 2. It asserts the screens opened, the toasts shown and the
 * onLogined/autoLogin calls recorded in JniProxy.CALLS. Accounts are added to the test server
 * before the login that uses them. later() separates logins that would otherwise fall inside the
 * one-second window that loginWithinOneSecondIsIgnored shows is dropped.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.LocalLoginFragment;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.login.StartAccountFragment;
import com.evdavan.sdk.ui.login.TemporaryAccountTipsActivity;
import com.tortatix.mini.chuhan.JniProxy;
import com.tortatix.sdk.core.open.SDKBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The game's login() with the config's loginType 0, the start account screen and what follows a login. */
public class LoginTest extends GameTestBase {

	@Test
	public void guestQuickStartLogsInWithWelcomeAndReminder() throws Exception {
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		assertTrue(fragment(start) instanceof StartAccountFragment);
		// Quick start creates a guest account; activateByTest hands back the start screen so its
		// login row can be clicked to finish the login.
		click(start, "lib_quick_start_layout");
		start = activateByTest();
		click(start, "lib_login_layout");
		waitForCall("autoLogin()");
		// The game sees exactly two calls in this order: onLogined with code 0, then autoLogin.
		assertEquals(Arrays.asList("onLogined(0)", "autoLogin()"), JniProxy.CALLS);
		assertTrue(start.isFinishing());
		String nick = platform.getUserName();
		// A guest nickname starts with the guest prefix, and the welcome dialog must show that
		// same name.
		assertTrue(nick, nick.startsWith("游客"));
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertEquals(nick, ((TextView) welcome.findViewById(start.getResources().getIdentifier("lib_welcome", "id", start.getPackageName()))).getText().toString());
		open(TemporaryAccountTipsActivity.class);
		// The session id equals the SDK core's token, and the user id is all digits.
		assertEquals(SDKBase.getInstance(game).getToken(), platform.getSessionId());
		assertTrue(platform.getUserID().matches("\\d+"));
	}

	@Test
	public void passwordLoginChecksFieldsAndPassword() throws Exception {
		server.addAccount("zhangsan", "secret1");
		// Logging out before any login only shows the not-logged-in toast.
		platform.logoutPlatform();
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		click(start, "lib_evdavan_start_layout");
		LoginActivity login = open(LoginActivity.class);
		assertTrue(fragment(login) instanceof LocalLoginFragment);
		// The first click has only the account filled in, so the toast must be the form check's
		// LocalLoginFragment_2 string and not a server answer.
		type(login, "lib_account", "zhangsan");
		click(login, "lib_login_button");
		assertEquals(login.getString(login.getResources().getIdentifier("LocalLoginFragment_2", "string", login.getPackageName())), ShadowToast.getTextOfLatestToast());
		type(login, "lib_password", "wrong");
		click(login, "lib_login_button");
		waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected password keeps the login screen open and calls nothing in the game.
		assertTrue(!login.isFinishing() && JniProxy.CALLS.isEmpty());
		type(login, "lib_password", "secret1");
		click(login, "lib_login_button");
		waitFor("the login screen to close", login::isFinishing);
		// The login screen's result is handed back to the start screen, which completes the login
		// towards the game.
		returnResult(login, start);
		waitForCall("autoLogin()");
		assertEquals("zhangsan", platform.getUserName());
	}

	@Test
	public void storedTokenLogsInAgainWithoutAScreenAndItsCancelGivesTwo() throws Exception {
		server.addAccount("lisi", "pass22");
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", "lisi", "pass22");
		waitForCall("autoLogin()");
		// Starts the game again with no config path; lisi's stored token must then log in without
		// any screen being started.
		launch(null);
		platform.login();
		waitForCall("autoLogin()");
		assertEquals("lisi", platform.getUserName());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// Third start: the stop icon on the loading dialog cancels the token login, so the game
		// receives only onLogined(2).
		launch(null);
		platform.login();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(loading.findViewById(game.getResources().getIdentifier("lib_stop_icon", "id", game.getPackageName())).performClick());
		waitForCall("onLogined(2)");
		assertEquals(Arrays.asList("onLogined(2)"), JniProxy.CALLS);
	}

	@Test
	public void loginWithinOneSecondIsIgnored() throws Exception {
		platform.login();
		open(StartAccountActivity.class);
		platform.login();
		// The second login() came right after the first, so after 300 ms and a drained main looper
		// nothing new may have started; after later() a login opens the start screen again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		later();
		platform.login();
		open(StartAccountActivity.class);
	}

	@Test
	public void ownLoginTypeOpensTheUniqueLoginScreen() throws Exception {
		File config = File.createTempFile("evdavan", ".config");
		// Copies the bundled config into a temp file with loginType switched from 0 to 2, and
		// launch loads that file.
		try (InputStream in = game.getAssets().open("Android_evdavan_v3.0.1_com.tortatix.zhsj.evdavan.config")) {
			Files.write(config.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replace("\"loginType\": 0", "\"loginType\": 2").getBytes(StandardCharsets.UTF_8));
		}
		server.addAccount("qianba", "pw5555");
		launch(config.getPath());
		platform.login();
		LoginActivity first = open(LoginActivity.class);
		// A login after later() must close the login screen that is already open before opening a
		// new one, so only one stays.
		later();
		platform.login();
		assertTrue("ActivityStack.finishAll closes the open login screen", first.isFinishing());
		LoginActivity login = open(LoginActivity.class);
		assertTrue(fragment(login) instanceof LocalLoginFragment);
		type(login, "lib_account", "qianba");
		type(login, "lib_password", "pw5555");
		click(login, "lib_login_button");
		waitForCall("autoLogin()");
		assertTrue(login.isFinishing());
		assertEquals("qianba", platform.getUserName());
	}
}
