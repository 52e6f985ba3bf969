/*
 * Robolectric tests drive the SDK from the game activity through GameTestBase's server and
 * helpers. After a login, the float ball's service is run by hand, its window is found among the
 * shadow window manager's views and tapped, and a menu item is chosen. The chosen item must stop
 * the service before the screen it starts is opened. The tests cover the float menu's screens,
 * guest upgrade by phone, the share picker's routes, Weibo posting, the channel-165 gift page and
 * the traffic jump page. The ball and shared fields carry state between helper calls within one
 * test.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.FloatService;
import com.evdavan.sdk.floatwindow.GameDataActivity;
import com.evdavan.sdk.ui.cooperation.CooperationActivity;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.home.PersonHomeFragment;
import com.evdavan.sdk.ui.home.TempAccountFragment;
import com.evdavan.sdk.ui.home.TempAccountUpdateFragment;
import com.evdavan.sdk.ui.home.ThemeListFragment;
import com.evdavan.sdk.ui.login.RegisterActivity;
import com.evdavan.sdk.ui.login.SetUserInfoFragment;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.login.TemporaryAccountTipsActivity;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.ui.setting.SettingActivity;
import com.evdavan.sdk.ui.share.QqWeiboShareFragment;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.ui.share.ShareMethodPickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The float window and its menu, personal home, guest upgrade, share, gift and jump pages, from the game. */
public class HomeFloatShareTest extends GameTestBase {

	/**
	 * Controller of the float service built by the latest ballTapped; pick and the pause test
	 * destroy it, so the ball must be tapped again before the next pick.
	 */
	private ServiceController<FloatService> ball;
	/**
	 * Result codes the share callback passes to shared::add; the Weibo test waits for 0 here.
	 */
	private final List<Integer> shared = new ArrayList<>();

	/**
	 * A nonzero bindQq binds a third-party account of type 0, named after the user, before logging
	 * in; the returned server id lets tests match requests against it.
	 */
	private int loginAs(String name, String password, int bindQq) throws Exception {
		int id = server.addAccount(name, password);
		if (bindQq != 0) server.bindThirdParty(id, 0, name);
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", name, password);
		waitForCall("autoLogin()");
		return id;
	}

	/** Runs the float service the SDK last started, as the system would, and taps the ball: its menu opens. */
	private void ballTapped() {
		// Robolectric does not run started services, so the intent is taken from the queue, and
		// the service is built with it and started with startId 1.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue("no float service started", intent != null && FloatService.class.getName().equals(intent.getComponent().getClassName()));
		ball = Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
		// the ball is the last window added with the application's context: a screen's late popup may follow it
		View logo = null;
		for (View w : windows()) if (w.getContext() == RuntimeEnvironment.getApplication()) logo = w;
		// A down and an up at the same point, 20 ms apart, form a tap; no move event is sent.
		long t = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		// The personal item's grandparent is the menu container, and its visibility shows that the
		// tap opened the menu.
		assertEquals(View.VISIBLE, ((View) menu("left_personage").getParent().getParent()).getVisibility());
	}

	private static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
	}

	/**
	 * Each window's id is resolved by name in that view's package; the first match across windows
	 * is returned, or null, which tests use to show that the menu is gone.
	 */
	private static View menu(String id) {
		for (View w : windows()) {
			View v = w.findViewById(w.getResources().getIdentifier(id, "id", w.getContext().getPackageName()));
			if (v != null) return v;
		}
		return null;
	}

	/** Picks a float menu item: the ball goes away and the screen it names opens. */
	private <T extends Activity> T pick(String id, Class<T> screen) throws Exception {
		// The click must make the service stop itself; destroying the controller then runs its
		// teardown, as the system would after stopSelf.
		assertTrue(menu(id).performClick());
		assertTrue(shadowOf(ball.get()).isStoppedBySelf());
		ball.destroy();
		return open(screen);
	}

	@Test
	public void floatWindowStartsAfterLoginHidesOnPauseAndStopsOnQuit() throws Exception {
		loginAs("zhoujiu", "pw7777", 0);
		ballTapped();
		new Instrumentation().callActivityOnPause(game);
		// Pausing the game must stop the float service; the service is then destroyed by hand, so
		// menu() finds no quit item.
		assertEquals(FloatService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
		ball.destroy();
		assertEquals(null, menu("left_quit"));
		new Instrumentation().callActivityOnResume(game);
		ballTapped();
		pick("left_quit", StartAccountActivity.class);
		assertFalse(platform.isLogined());
		assertEquals(null, EvdavanPlatform.getInstance().getCurrentAccount(game));
	}

	@Test
	public void floatMenuOpensHomeWithGameIconsAndBillsThenSettings() throws Exception {
		loginAs("wuyi", "pw8888", 0);
		assertEquals(0, platform.purchase("G100", 7, "钻石", 1, 6f, 2, "1", "赵云", "r1", "1"));
		waitFor("the pay order", () -> nextStarted() != null); // its pay page is left unopened: one bill, unpaid
		ballTapped();
		HomeTabActivity home = pick("left_personage", HomeTabActivity.class);
		assertTrue(fragment(home) instanceof PersonHomeFragment);
		assertEquals("wuyi", ((TextView) view(home, "lib_account_username")).getText().toString());
		// The whole text must hold the digit 1 and no other digits, e.g. "1 bill"; waitFor retries
		// while the count loads.
		waitFor("the bill count", () -> ((TextView) view(home, "lib_business_status")).getText().toString().matches("\\D*1\\D*"));
		GridView games = view(home, "lib_image_gallery");
		assertEquals(1, games.getAdapter().getCount());
		// the stand-in server draws app 1001's icon in 0xac5b53
		waitFor("the game icon", () -> ((BitmapDrawable) ((ImageView) games.getAdapter().getView(0, null, games)).getDrawable()).getBitmap().getPixel(5, 5) == 0xffac5b53);
		click(home, "lib_set_account");
		open(SettingActivity.class);
		// Closing home finishes it, and the ball must come back so that it can be tapped again.
		click(home, "lib_delete_main_layout");
		assertTrue(home.isFinishing());
		ballTapped();
	}

	@Test
	public void floatMenuOpensForumMessagesAndGameDataAndTheBallComesBack() throws Exception {
		loginAs("zhengshi", "pw9999", 0);
		ballTapped();
		HomeTabActivity forum = pick("left_community", HomeTabActivity.class);
		assertTrue(fragment(forum) instanceof ThemeListFragment);
		// Leaving the forum by back must also bring the ball back.
		forum.onBackPressed();
		ballTapped();
		click(pick("left_message", MessageActivity.class), "lib_delete_layout");
		ballTapped();
		GameDataActivity data = pick("left_data", GameDataActivity.class);
		assertEquals("http://m.sdk-portal.example/m/jump2.html", shadowOf((WebView) view(data, "webview")).getLastLoadedUrl());
		click(data, "close_btn");
		ballTapped();
	}

	@Test
	public void guestUpgradesByPhoneFromTheHomeScreen() throws Exception {
		platform.login();
		click(open(StartAccountActivity.class), "lib_quick_start_layout");
		click(activateByTest(), "lib_login_layout");
		waitForCall("autoLogin()");
		// A guest login also starts the temporary-account tips screen, which is opened here before
		// the ball is tapped.
		open(TemporaryAccountTipsActivity.class);
		ballTapped();
		HomeTabActivity home = pick("left_personage", HomeTabActivity.class);
		// A guest's personal tab shows the temporary-account fragment instead of the personal
		// home.
		assertTrue(fragment(home) instanceof TempAccountFragment);
		click(home, "lib_perfect_by_phone");
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, "lib_account", "13800138000");
		click(reg, "lib_confirm");
		waitFor("the code step", () -> fragment(reg) instanceof TempAccountUpdateFragment);
		// The verification code is read from the server for the number typed above.
		type(reg, "lib_verification_code", server.codeFor("13800138000"));
		click(reg, "lib_confirm");
		waitFor("the user info step", () -> fragment(reg) instanceof SetUserInfoFragment);
		type(reg, "lib_name", "wangxiao");
		type(reg, "lib_password", "pw1212");
		click(reg, "lib_confirm");
		waitFor("the upgrade", reg::isFinishing);
		// Handing the register result back to home switches it to the personal home, and the
		// account now counts as logged in with status 1.
		returnResult(reg, home);
		assertTrue(fragment(home) instanceof PersonHomeFragment);
		assertEquals(1, EvdavanPlatform.getInstance().getLoginStatus(game));
		assertEquals("wangxiao", platform.getUserName());
	}

	/** Opens the share picker as the game does and taps method i (0 mail, 1 SMS, 2 Sina, 3 QQ Weibo, 4/5 WeChat). */
	private ShareActivity share(String content, String pic, int i) throws Exception {
		// Each call registers shared::add as the share callback, so results from every share land
		// in the same list.
		EvdavanPlatform.getInstance().openPickerToShare(game, "纵横世界", "http://m.sdk-portal.example/m/jump2.html", content, null, pic, shared::add);
		ShareActivity picker = open(ShareActivity.class);
		assertTrue(fragment(picker) instanceof ShareMethodPickerFragment);
		GridView grid = view(picker, "picker_view");
		// The picker must list six methods in the order given above, so i indexes the grid
		// directly.
		assertEquals(6, grid.getAdapter().getCount());
		click(grid.getAdapter().getView(i, null, grid), "picker_method_layout");
		return picker;
	}

	private static void click(View item, String id) {
		// The id is resolved in the view's own package, and performClick must return true, meaning
		// a click listener handled it.
		assertTrue(item.findViewById(item.getResources().getIdentifier(id, "id", item.getContext().getPackageName())).performClick());
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String picture() throws Exception {
		File pic = File.createTempFile("share", ".png");
		// The three bytes are arbitrary; only the file's path is passed on.
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		return pic.getPath();
	}

	@Test
	public void sharePickerSendsByMailAndSmsButNotWeChat() throws Exception {
		loginAs("chenyi", "pw1313", 0);
		String pic = picture();
		ShareActivity picker = share("一起来玩", pic, 0);
		// Mail goes through a chooser, so the mail intent is the chooser's EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("纵横世界", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("一起来玩", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The picture is attached as a file URI built from its path.
		assertEquals("file://" + pic, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(picker.isFinishing());
		share("一起来玩", null, 1);
		Intent sms = nextStarted();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("一起来玩", sms.getStringExtra("sms_body"));
		// From here Robolectric only resolves activities that exist, so the second SMS share finds
		// no handler and the picker shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		share("一起来玩", null, 1);
		assertEquals(string("ShareMethodPickerFragment_3"), ShadowToast.getTextOfLatestToast());
		for (int wechat = 4; wechat <= 5; wechat++) {
			// The toasts are cleared first so that each WeChat check sees only its own toast;
			// methods 4 and 5 both finish the picker.
			ShadowToast.reset();
			assertTrue(share("一起来玩", null, wechat).isFinishing());
			assertEquals(string("EvdavanPlatform_1"), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void weiboSharesPostWhenBoundAndBindFirstOtherwise() throws Exception {
		int id = loginAs("liner", "pw1414", 1);
		// Binding data loads after the login, so the shares are checked only once it is present.
		waitFor("the bind info", () -> EvdavanPlatform.getInstance().getCurrentAccount(game).getBindInfo() != null);
		// Empty content is refused with a toast.
		share("", null, 2);
		assertEquals(string("ShareMethodPickerFragment_9"), ShadowToast.getTextOfLatestToast());
		// Sina (2), on an account bound only through type 0, finishes the picker and starts the
		// bind page with bind type 2, carrying the content to share once bound.
		assertTrue(share("一起来玩", null, 2).isFinishing());
		Intent bind = nextStarted();
		assertEquals("WEBVIEW_BIND_THIRD_PARTY_FRAGMENT", bind.getStringExtra("EXTRA_FRAGMENT_TAG"));
		assertEquals(2, bind.getShortExtra("extra_bind_type", (short) -1));
		assertEquals("一起来玩", bind.getBundleExtra("extra_share_info").getString("share_content"));
		// Method 3 stays in the picker and shows the QQ Weibo fragment.
		assertTrue(fragment(share("一起来玩", null, 3)) instanceof QqWeiboShareFragment);
		EvdavanPlatform.getInstance().shareToQQWeibo(game, "再来一局", picture(), shared::add);
		ShareActivity weibo = open(ShareActivity.class);
		assertEquals("再来一局", ((TextView) view(weibo, "lib_content")).getText().toString());
		click(weibo, "lib_publish");
		waitFor("the post", () -> shared.contains(0));
		// The request recorded by the server must carry this path, the user id and the content
		// typed by the game.
		assertEquals(Map.of("path", "/addTForQQ", "userId", "" + id, "content", "再来一局", "pic", "3"), server.shares().get(0));
		assertTrue(weibo.isFinishing());
	}

	/** The game starts (again) on channel 165, Guangxi Unicom, where a login brings the gift page. */
	private void launchOnUnicomChannel() throws Exception {
		File config = File.createTempFile("evdavan", ".config");
		try (InputStream in = game.getAssets().open("Android_evdavan_v3.0.1_com.tortatix.zhsj.evdavan.config")) {
			// Channel id 1 is replaced by 165 in a copy of the bundled config; the text, including
			// the trailing comma, must match exactly, or the replace does nothing and the channel
			// stays 1.
			Files.write(config.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replace("\"evdavan_channelId\": 1,", "\"evdavan_channelId\": 165,").getBytes(StandardCharsets.UTF_8));
		}
		// The game starts again with the copied config.
		launch(config.getPath());
	}

	/**
	 * A depth-first search that returns the first WebView under v, or null.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		// The condition tests instanceof on every pass, so a leaf that is not a group skips the
		// loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	@Test
	public void unicomGiftPageAfterLoginTakesTheGift() throws Exception {
		launchOnUnicomChannel();
		int id = loginAs("guoer", "pw1515", 0);
		CooperationActivity gift = open(CooperationActivity.class);
		WebView page = webView(gift.getWindow().getDecorView());
		String url = shadowOf(page).getLastLoadedUrl();
		// Only the prefix is checked, so further query parameters may follow the id.
		assertTrue(url, url.startsWith("http://user.sdkportal.example/m/gift?userId=" + id));
		// the page's link, followed as the browser would: the server redirects to /m/home with the result
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The greedy leading .* makes the regex capture the last href in the page, and that link
		// is opened directly.
		HttpURLConnection get = (HttpURLConnection) new URL(html.replaceFirst("(?s).*href=\"([^\"]+)\".*", "$1")).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read.
		get.setInstanceFollowRedirects(false);
		assertEquals(302, get.getResponseCode());
		// The WebViewClient must intercept the redirect target, show the success toast and finish
		// the gift page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, get.getHeaderField("Location")));
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertTrue(gift.isFinishing());
	}

	@Test
	public void unicomGiftPageBackCanStopTheReminder() throws Exception {
		launchOnUnicomChannel();
		loginAs("heqi", "pw1616", 0);
		CooperationActivity gift = open(CooperationActivity.class);
		gift.onBackPressed();
		// Back first asks in a dialog and does not finish the page; ticking the box and confirming
		// then closes it.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing() && !gift.isFinishing());
		((CheckBox) ask.findViewById(gift.getResources().getIdentifier("checkBox", "id", game.getPackageName()))).setChecked(true);
		click(ask.getWindow().getDecorView(), "positiveButton");
		assertTrue(gift.isFinishing());
		// After the tick, a fresh launch and login on the same channel must queue no activity, so
		// the gift page is not shown again.
		launchOnUnicomChannel();
		platform.login();
		waitForCall("autoLogin()");
		later();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void trafficPacketJumpPageLoads() throws Exception {
		EvdavanPlatform.getInstance().chargeTrafficPacket(game);
		CooperationActivity jump = open(CooperationActivity.class);
		String url = shadowOf(webView(jump.getWindow().getDecorView())).getLastLoadedUrl();
		// The traffic packet page is the jump page with target 05, and the server's reply must
		// name that target.
		assertEquals("http://m.sdk-portal.example/m/jump2.html?target=05", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("target 05"));
		jump.onBackPressed();
		assertTrue(jump.isFinishing());
	}

	/**
	 * Looks up a string resource by name in the game's package, for comparing against toast text.
	 */
	private String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}
}
