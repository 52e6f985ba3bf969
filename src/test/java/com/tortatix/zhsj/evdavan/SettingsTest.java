package com.tortatix.zhsj.evdavan;

import static com.tortatix.zhsj.evdavan.AccountJobsTest.str;
import static com.tortatix.zhsj.evdavan.AccountJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.setting.BindActivity;
import com.evdavan.sdk.ui.setting.BindAuthFragment;
import com.evdavan.sdk.ui.setting.BindPhoneFragment;
import com.evdavan.sdk.ui.setting.BindThirdPartyFragment;
import com.evdavan.sdk.ui.setting.BindThirdPlatformFragment;
import com.evdavan.sdk.ui.setting.CancelBindAuthFragment;
import com.evdavan.sdk.ui.setting.CancelBindFragment;
import com.evdavan.sdk.ui.setting.ChangePasswordFragment;
import com.evdavan.sdk.ui.setting.InitPasswordFragment;
import com.evdavan.sdk.ui.setting.ModifyNickFragment;
import com.evdavan.sdk.ui.setting.SettingActivity;
import com.evdavan.sdk.ui.setting.SettingFragment;
import com.evdavan.sdk.util.avatar.CropImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/** Settings, reached as the float menu's home button and the home's setting button reach it. */
public class SettingsTest extends GameTestBase {

	/**
	 * Finds the view by its resource name and reads its text; a view that is not a TextView makes
	 * the cast throw.
	 */
	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/**
	 * Waits for the game's autoLogin() call before asking for the account home, so the home is
	 * only requested once the password login has gone through.
	 */
	private HomeTabActivity home(String name, String password) throws Exception {
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", name, password);
		waitForCall("autoLogin()");
		EvdavanPlatform.getInstance().startAccountHome(game);
		return open(HomeTabActivity.class);
	}

	/**
	 * Clicking the account row must land on SettingActivity with SettingFragment as its first
	 * screen; any other fragment fails the test here.
	 */
	private static SettingActivity settings(HomeTabActivity home) throws Exception {
		click(home, "lib_set_account");
		SettingActivity s = open(SettingActivity.class);
		assertTrue(fragment(s) instanceof SettingFragment);
		return s;
	}

	/** Enters the code sent to the account on the current code screen. */
	private void code(Activity a, String account) {
		// Takes the code the server recorded for that phone number or email, so it works for the
		// bind flow and the change flow alike.
		type(a, "lib_verification_code", server.codeFor(account));
		click(a, "lib_confirm");
	}

	@Test
	public void nicknameAndAvatarChange() throws Exception {
		server.addAccount("nicheng01", "pw1111");
		SettingActivity s = settings(home("nicheng01", "pw1111"));
		click(s, "lib_rl_name");
		assertTrue(fragment(s) instanceof ModifyNickFragment);
		// "abc" fails the 4 to 16 rule, yet the three-character "陈十一" below passes, so the length
		// check does not count each character as one.
		type(s, "lib_nick", "abc");
		click(s, "lib_confirm");
		assertEquals("昵称的长度必须为4-16个字符！", ShadowToast.getTextOfLatestToast());
		type(s, "lib_nick", "陈十一");
		click(s, "lib_confirm");
		waitFor("the settings screen", () -> fragment(s) instanceof SettingFragment);
		assertEquals("陈十一", text(s, "lib_nickname"));
		assertEquals("陈十一", platform.getUserName());

		// A 120x80 PNG in a temp file stands for the photo the album returns.
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(s, "lib_rl_avatar");
		// The avatar dialog's list is found by name; item 1 is the choice that must fire
		// ACTION_GET_CONTENT, as the next assert checks.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(s.getResources().getIdentifier("lib_select_list", "id", s.getPackageName()));
		choices.performItemClick(null, 1, 1);
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Feeds the album result straight to the settings activity with the temp file's URI, which
		// must then open the crop screen.
		shadowOf(s).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		CropImage crop = open(CropImage.class);
		click(crop, "save");
		returnResult(crop, s);
		toast("头像上传成功！");
		// The avatar is checked on the current account, so the upload must also update the SDK's
		// account, not just show the toast.
		assertTrue(EvdavanPlatform.getInstance().getCurrentAccount(game).getAvatar().startsWith("http://user.sdkportal.example/m/avatar/"));
	}

	@Test
	public void promotionCodeFromHomeIsTakenOnce() throws Exception {
		server.addAccount("tuiguang01", "pw2222");
		HomeTabActivity home = home("tuiguang01", "pw2222");
		waitFor("the promotion row", () -> view(home, "lib_my_promotion_layout").getVisibility() == View.VISIBLE);
		// The same code is entered twice. The first answer ends with 成功 and the activity finishes;
		// the second, "已绑定过推广码", does not end with it, so the activity stays open.
		for (String answer : new String[] { "推广码绑定成功", "已绑定过推广码" }) {
			click(home, "lib_promotion_button");
			SettingActivity p = open(SettingActivity.class);
			// An empty code is refused with the input-limit toast before anything reaches the
			// server.
			click(p, "lib_confirm");
			assertEquals(str(p, "FragmentPromotionCodeSetting_input_limit"), ShadowToast.getTextOfLatestToast());
			type(p, "lib_promotion_code", "TG2024");
			click(p, "lib_confirm");
			toast(answer);
			assertEquals(answer.endsWith("成功"), p.isFinishing());
		}
	}

	@Test
	public void changePasswordChecksBothNewPasswordsAndTheOldOne() throws Exception {
		server.addAccount("gaimima01", "pw3333");
		SettingActivity s = settings(home("gaimima01", "pw3333"));
		// An account with a password shows "modify" on this row; the password-less QQ account in a
		// later test has the row hidden.
		assertEquals(str(s, "SettingFragment_modify_pwd"), text(s, "lib_set_or_modify_pwd"));
		click(s, "lib_rl_modifypwd");
		assertTrue(fragment(s) instanceof ChangePasswordFragment);
		// The mismatched confirmation (new3334) is caught first with ModifyPasswordFragment_5.
		// Only after it matches does the wrong old password reach the server and get "原密码错误". The
		// right one then succeeds and returns to SettingFragment.
		type(s, "lib_oldpwd", "wrong33");
		type(s, "lib_newpwd", "new3333");
		type(s, "lib_checknewpwd", "new3334");
		click(s, "lib_confirm");
		assertEquals(str(s, "ModifyPasswordFragment_5"), ShadowToast.getTextOfLatestToast());
		type(s, "lib_checknewpwd", "new3333");
		click(s, "lib_confirm");
		toast("原密码错误");
		type(s, "lib_oldpwd", "pw3333");
		click(s, "lib_confirm");
		toast(str(s, "ModifyPasswordFragment_7"));
		assertTrue(fragment(s) instanceof SettingFragment);
	}

	@Test
	public void bindPhoneThenChangeTheBoundPhone() throws Exception {
		server.addAccount("bangshouji01", "pw4444");
		SettingActivity s = settings(home("bangshouji01", "pw4444"));
		// The permission is granted and the line number set before the bind screen opens. The
		// screen is expected to show "+8613600000004" as "13600000004", without the +86 prefix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(s.getSystemService(TelephonyManager.class)).setLine1Number("+8613600000004");
		click(s, "lib_rl_phonenum");
		BindActivity bind = open(BindActivity.class);
		assertEquals("the device's number", "13600000004", text(bind, "lib_bind_account"));
		// A seven-digit number is refused locally with BindPhoneFragment_2.
		type(bind, "lib_bind_account", "1360000");
		click(bind, "lib_confirm");
		assertEquals(str(bind, "BindPhoneFragment_2"), ShadowToast.getTextOfLatestToast());
		type(bind, "lib_bind_account", "13600000004");
		click(bind, "lib_confirm");
		waitFor("the code screen", () -> fragment(bind) instanceof BindAuthFragment);
		code(bind, "13600000004");
		waitFor("the bound screen", () -> fragment(bind) instanceof CancelBindAuthFragment);
		// Right after binding, the change button only closes the bind screen, and settings shows
		// the new number. When the bound screen is reopened below, the same button starts the
		// change flow.
		click(bind, "lib_change_bind");
		assertTrue(bind.isFinishing());
		assertEquals("13600000004", text(s, "lib_phonenum"));

		click(s, "lib_rl_phonenum");
		BindActivity change = open(BindActivity.class);
		assertTrue(fragment(change) instanceof CancelBindAuthFragment);
		click(change, "lib_change_bind");
		// Changing first asks for a code sent to the old phone, then for the new number, which is
		// then verified like a first bind.
		waitFor("the old phone's code screen", () -> fragment(change) instanceof CancelBindFragment);
		code(change, "13600000004");
		waitFor("the new phone screen", () -> fragment(change) instanceof BindPhoneFragment);
		assertEquals("no device number when changing", "", text(change, "lib_bind_account"));
		type(change, "lib_bind_account", "13600000005");
		click(change, "lib_confirm");
		waitFor("the code screen", () -> fragment(change) instanceof BindAuthFragment);
		code(change, "13600000005");
		waitFor("the bound screen", () -> fragment(change) instanceof CancelBindAuthFragment);
		click(change, "lib_change_bind");
		assertEquals("13600000005", text(s, "lib_phonenum"));
	}

	@Test
	public void qqAccountBindsAnEmailAndSetsItsFirstPassword() throws Exception {
		// A null password makes this an account that only logs in through QQ; the login page is
		// fed the callback URL directly.
		int id = server.addAccount("qqkefu", null);
		platform.login();
		StartAccountActivity start = open(StartAccountActivity.class);
		click(start, "lib_qq_login");
		LoginActivity page = open(LoginActivity.class);
		AccountJobsTest.navigate(page, AccountJobsTest.loginCallback(id, server.tokenFor(id), "qqkefu"));
		waitFor("the login page to close", page::isFinishing);
		returnResult(page, start);
		waitForCall("autoLogin()");
		EvdavanPlatform.getInstance().startAccountHome(game);
		SettingActivity s = settings(open(HomeTabActivity.class));
		// The password row is hidden for an account with no password.
		assertEquals(View.GONE, view(s, "lib_rl_modifypwd").getVisibility());
		click(s, "lib_rl_email");
		BindActivity bind = open(BindActivity.class);
		type(bind, "lib_bind_account", "qqkefu@example.com");
		click(bind, "lib_confirm");
		waitFor("the code screen", () -> fragment(bind) instanceof BindAuthFragment);
		code(bind, "qqkefu@example.com");
		// After the email code, a password-less account is asked for a first password; "abc" is
		// refused for length and "first1" accepted, after which isHasPwd turns true.
		waitFor("the password screen", () -> fragment(bind) instanceof InitPasswordFragment);
		type(bind, "lib_password", "abc");
		click(bind, "lib_confirm");
		assertEquals(str(bind, "FragmentInitPassword_pwd_length_limit"), ShadowToast.getTextOfLatestToast());
		type(bind, "lib_password", "first1");
		click(bind, "lib_confirm");
		waitFor("the bound screen", () -> fragment(bind) instanceof CancelBindAuthFragment);
		click(bind, "lib_change_bind");
		assertTrue(bind.isFinishing());
		assertEquals("qqkefu@example.com", text(s, "lib_email"));
		assertTrue(EvdavanPlatform.getInstance().getCurrentAccount(game).isHasPwd());
	}

	@Test
	public void thirdPartyListUnbindsQqAndOpensTheSinaBindPage() throws Exception {
		int id = server.addAccount("bangding01", "pw5555");
		server.bindThirdParty(id, 0, "QQ郑");
		SettingActivity s = settings(home("bangding01", "pw5555"));
		click(s, "lib_bind_layout");
		assertTrue(fragment(s) instanceof BindThirdPlatformFragment);
		// The QQ row reads the BindThirdPlatformFragment_2 text followed by the nickname once the
		// bindings load.
		waitFor("the bindings", () -> text(s, "lib_qq_bind_info").equals(str(s, "BindThirdPlatformFragment_2") + "QQ郑"));
		click(s, "lib_qq_removebind");
		toast("解除绑定成功");
		assertEquals(str(s, "BindThirdPlatformFragment_4"), text(s, "lib_qq_bind_info"));

		click(s, "lib_rl_sina");
		LoginActivity page = open(LoginActivity.class);
		assertTrue(fragment(page) instanceof BindThirdPartyFragment);
		// The page must load Weibo's authorize URL, whose URL-encoded redirect carries "BIND," and
		// the account id.
		String url = AccountJobsTest.loaded(page);
		assertTrue(url, url.startsWith("https://api.weibo.com/oauth2/authorize?"));
		assertTrue(url, url.contains(URLEncoder.encode("weiboLogin?location=BIND," + id + ",", "UTF-8")));
		// An error redirect shows its msg as a toast and closes the page without binding.
		assertTrue(AccountJobsTest.navigate(page, "http://user.sdkportal.example/m/home?error=10010&msg=" + URLEncoder.encode("该微博已绑定其他账号", "UTF-8")));
		assertEquals("该微博已绑定其他账号", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		click(s, "lib_rl_sina");
		LoginActivity again = open(LoginActivity.class);
		// The server gains the Weibo binding before the success redirect (error=0), so the
		// settings list, when refreshed, shows it as bound.
		server.bindThirdParty(id, 2, "微博郑");
		assertTrue(AccountJobsTest.navigate(again, "http://user.sdkportal.example/m/home?error=0&msg="));
		assertEquals(str(s, "WebViewBindThirdPartyFragment_1"), ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
		assertTrue(text(s, "lib_sina_bind_info").startsWith(str(s, "BindThirdPlatformFragment_2")));
	}
}
