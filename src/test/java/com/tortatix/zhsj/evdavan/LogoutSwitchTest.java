/*
 * Covers logging out and switching accounts after a password login. logoutPlatform empties the
 * session and user id, and the next login shows the account picker with the stored name.
 * changeAccount logs out and opens the picker, where another account logs in with a new session.
 * JniProxy.CALLS is cleared before each second login so waitForCall only sees the new autoLogin.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.login.SelectAccountFragment;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.tortatix.mini.chuhan.JniProxy;

import org.junit.Test;

/** logoutPlatform, the account picker it leads to, and changeAccount. */
public class LogoutSwitchTest extends GameTestBase {

	@Test
	public void logoutClearsTheSessionAndThePickerLogsBackIn() throws Exception {
		server.addAccount("wangwu", "pw3333");
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", "wangwu", "pw3333");
		waitForCall("autoLogin()");
		later();
		platform.logoutPlatform();
		// Logout completes after the call returns, so the test waits until no current account is
		// held before reading the empty session and user id.
		waitFor("the logout", () -> EvdavanPlatform.getInstance().getCurrentAccount(game) == null);
		assertEquals("", platform.getSessionId());
		assertEquals("", platform.getUserID());
		JniProxy.CALLS.clear();
		later();
		platform.login();
		StartAccountActivity picker = open(StartAccountActivity.class);
		assertTrue(fragment(picker) instanceof SelectAccountFragment);
		assertEquals("wangwu", ((TextView) view(picker, "lib_name")).getText().toString());
		// The picker's login row logs the stored account straight back in, with no password typed.
		click(picker, "lib_login_layout");
		waitForCall("autoLogin()");
		assertTrue(platform.isLogined() && picker.isFinishing());
		assertEquals("wangwu", platform.getUserName());
	}

	@Test
	public void changeAccountLogsOutAndLogsInAnother() throws Exception {
		server.addAccount("zhaoliu", "pw4444");
		server.addAccount("sunqi", "pw6666");
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", "zhaoliu", "pw4444");
		waitForCall("autoLogin()");
		String firstSession = platform.getSessionId();
		JniProxy.CALLS.clear();
		later();
		platform.changeAccount();
		StartAccountActivity picker = open(StartAccountActivity.class);
		assertFalse(platform.isLogined());
		assertTrue(fragment(picker) instanceof SelectAccountFragment);
		// The picker's local login entry leads to the same password form as the start screen's
		// entry.
		passwordLogin(picker, "lib_local_login", "sunqi", "pw6666");
		waitForCall("autoLogin()");
		assertEquals("sunqi", platform.getUserName());
		// The new account must get a session id different from the first one.
		assertFalse(firstSession.equals(platform.getSessionId()));
	}
}
