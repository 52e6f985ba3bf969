/*
 * Runs the game's purchase call against the test server and checks what the game hears back
 * through JniProxy.CALLS: onBuyFinished(5) when the order is stopped, unpaid, without network or
 * not billed, and onBuyFinished(3) when it is paid. loginAs clears the calls, so each test sees
 * only purchase results. start() takes the activity the SDK launched and builds it with a
 * controller, so tests can close it through the lifecycle. page() and alipay() fetch the pay page
 * from its URL and call its JavaScript bridge the way the page does. The recharge and records
 * tests enter through the account home instead of purchase.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.linktech.paymentmainactivity_sms.PaymentActivity;
import com.tortatix.mini.chuhan.JniProxy;
import com.tortatix.sdk.core.open.SDKBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The purchase job from the game: common order, pay order, pay page, billing, the code back; recharge; pay records. */
public class PurchaseTest extends GameTestBase {

	@Override
	protected int loginAs(String name) throws Exception {
		// Clears the calls the login made, so only purchase results are left to assert.
		int id = super.loginAs(name);
		JniProxy.CALLS.clear();
		return id;
	}

	private void buy() {
		// purchase returns 0 when the job starts; G100 and 7 come back on the server as the common
		// order's orderNum and ext.
		assertEquals(0, platform.purchase("G100", 7, "钻石", 1, 6f, 2, "1", "赵云", "r1", "1"));
	}

	/** The next screen the SDK starts, with its controller (to close it as the system does). */
	private static <T extends Activity> ActivityController<T> start(Class<T> expected) throws Exception {
		// Waits until any activity has been started, then takes it off the queue and fails if it
		// is not the expected class.
		waitFor(expected.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() brings the screen up to resumed, so its views and the WebView's loaded URL can
		// be read.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** What the pay page's WebView loads, as the pay host serves it. */
	private static String page(Activity pay) throws Exception {
		// Fetches the WebView's last URL from the test server and reads the body as UTF-8.
		try (InputStream in = new URL(shadowOf((WebView) view(pay, "lib_pay_webview")).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page calls window.pay.callAlipayPlugin(orderInfo) with the order it shows. */
	private static void alipay(Activity pay, String html) throws Exception {
		// The non-greedy match stops at the first quote followed by a semicolon; wrapping the
		// literal in [] and reading element 0 with JSONArray undoes its escapes before it is
		// passed on.
		Matcher m = Pattern.compile("var orderInfo = (\".*?\");").matcher(html);
		assertTrue(html, m.find());
		Object bridge = shadowOf((WebView) view(pay, "lib_pay_webview")).getJavascriptInterface("pay");
		java.lang.reflect.Method call = bridge.getClass().getMethod("callAlipayPlugin", String.class);
		// setAccessible lets the reflective call through even when the bridge's class is not
		// public.
		call.setAccessible(true);
		call.invoke(bridge, new JSONArray("[" + m.group(1) + "]").getString(0));
		// Runs the main-looper work the bridge posted, so its toast or finish is visible before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidAlipayOrderTellsTheGameFive() throws Exception {
		loginAs("qianyi");
		buy();
		ActivityController<PayActivity> screen = start(PayActivity.class);
		PayActivity pay = screen.get();
		String url = shadowOf((WebView) view(pay, "lib_pay_webview")).getLastLoadedUrl();
		// The pay order id is taken from the loaded URL; the server's pay order points back to the
		// SDK's common order id and is still unpaid (payStatus 0).
		Matcher id = Pattern.compile("orderId=(\\d+)").matcher(url);
		assertTrue(url, id.find());
		JSONObject order = new JSONObject(server.payOrder(Integer.parseInt(id.group(1))));
		String commonId = SDKBase.getInstance(game).getCommonOrderId();
		assertEquals(commonId, order.getString("appOrder"));
		assertEquals(0, order.getInt("payStatus"));
		JSONObject common = new JSONObject(server.commonOrder(commonId));
		assertEquals("G100", common.getString("orderNum"));
		assertEquals("7", common.getString("ext"));
		String html = page(pay);
		assertTrue(html, html.contains("状态：未支付"));
		alipay(pay, html);
		// An unpaid Alipay result only shows a toast and leaves the pay page open.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		// Back asks for confirmation; after confirming, the page finishes, the controller destroys
		// it, and the game then receives a single 5.
		pay.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付还未完成，确定要返回游戏？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the pay page to close", pay::isFinishing);
		screen.pause().stop().destroy();
		waitForCall("onBuyFinished(5)");
		assertEquals(List.of("onBuyFinished(5)"), JniProxy.CALLS);
	}

	@Test
	public void paidAlipayTellsTheGameThree() throws Exception {
		loginAs("sunyi");
		buy();
		ActivityController<PayActivity> screen = start(PayActivity.class);
		// Makes the Alipay payer report paid, and resets it in finally so that later tests see
		// unpaid again.
		MobileSecurePayer.setPaidForTest(true);
		try {
			alipay(screen.get(), page(screen.get()));
		} finally {
			MobileSecurePayer.setPaidForTest(false);
		}
		// A paid result finishes the pay page by itself, with no confirmation.
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		waitForCall("onBuyFinished(3)");
		assertEquals(List.of("onBuyFinished(3)"), JniProxy.CALLS);
	}

	@Test
	public void unicomChannelPaysBySmsOnlyWhenBillingPays() throws Exception {
		File config = File.createTempFile("evdavan", ".config");
		try (InputStream in = game.getAssets().open("Android_evdavan_v3.0.1_com.tortatix.zhsj.evdavan.config")) {
			// With evdavan_channelId set to 110, the purchase opens UnicomPayActivity instead of
			// PayActivity.
			Files.write(config.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replace("\"evdavan_channelId\": 1,", "\"evdavan_channelId\": 110,").getBytes(StandardCharsets.UTF_8));
		}
		launch(config.getPath());
		loginAs("zhouyi");
		// Runs twice, unpaid then paid; later() and clearing the calls keep the two purchases and
		// their results apart.
		for (boolean paid : new boolean[] {false, true}) {
			later();
			JniProxy.CALLS.clear();
			PaymentActivity.setPaidForTest(paid);
			try {
				buy();
				ActivityController<UnicomPayActivity> screen = start(UnicomPayActivity.class);
				// The Unicom screen starts billing for a result with softcode 90001; the test
				// builds the billing activity from that intent and returns its result to the
				// Unicom screen.
				Intent sms = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
				assertEquals("90001", sms.getCharSequenceExtra("softcode").toString());
				Activity billing = Robolectric.buildActivity(PaymentActivity.class, sms).create().get();
				returnResult(billing, screen.get());
				screen.pause().stop().destroy();
				// Drops any still-queued started activities, so the next round's start() sees only
				// its own screen.
				shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			} finally {
				PaymentActivity.setPaidForTest(false);
			}
			// Code 3 is expected when billing pays and 5 when it does not.
			String code = paid ? "onBuyFinished(3)" : "onBuyFinished(5)";
			waitForCall(code);
			assertEquals(List.of(code), JniProxy.CALLS);
		}
	}

	@Test
	public void noNetworkOrStopWhileOrderingTellsTheGameFive() throws Exception {
		loginAs("wuyi");
		List<Runnable> held = new ArrayList<>();
		// Async tasks are collected in a list and never run, so the ordering stays pending and the
		// stop icon on its dialog can be pressed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		buy();
		int stop = game.getResources().getIdentifier("stop_icon", "id", game.getPackageName());
		waitFor("the ordering dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(stop) != null);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(stop).performClick());
		waitForCall("onBuyFinished(5)");
		later();
		JniProxy.CALLS.clear();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the purchase ends with 5 and no pay screen is started.
		shadowOf(cm).setActiveNetworkInfo(null);
		buy();
		waitForCall("onBuyFinished(5)");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void rechargePageLoadsTheSignedChargePageAndRecordsReload() throws Exception {
		loginAs("zhengyi");
		EvdavanPlatform.getInstance().startAccountHome(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		click(home, "lib_business_rechage");
		ActivityController<PayActivity> screen = start(PayActivity.class);
		PayActivity pay = screen.get();
		// The recharge entry opens PayActivity with the recharge title, and its page asks for an
		// amount.
		assertEquals("充值", ((TextView) view(pay, "title")).getText().toString());
		String html = page(pay);
		assertTrue(html, html.contains("请选择充值金额"));
		pay.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("充值还未完成，确定要返回游戏？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the recharge page to close", pay::isFinishing);
		screen.pause().stop().destroy();
		// After the recharge page closes, the pay config reports its records as loaded.
		assertTrue(PayManager.ensureConfig().isRecordsLoaded());
	}

	@Test
	public void recordsPageThroughTheServerAndKeepTheirState() throws Exception {
		int uid = loginAs("wangyi");
		// Eleven orders (amounts 100 to 1100, numbers G1 to G11) at ten rows a page give 1/2, and
		// page 2 holds one row; the first row is G11, the last one added.
		for (int i = 1; i <= 11; i++) server.addPayOrder(uid, 100 * i, "G" + i);
		EvdavanPlatform.getInstance().startAccountHome(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		click(home, "lib_business_detail");
		ActivityController<PayActivity> screen = start(PayActivity.class);
		PayActivity records = screen.get();
		TextView pages = view(records, "select_page_view");
		ListView list = view(records, "payrecord");
		assertEquals("1/2", pages.getText().toString());
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("订单编号：G11", ((TextView) row.findViewById(records.getResources().getIdentifier("order_num", "id", records.getPackageName()))).getText().toString());
		// The next request to that path fails, so the page stays at 1/2 and an error toast shows;
		// the following click reaches 2/2.
		server.failNext("/m/api/myOrderByPage");
		click(records, "next_page_layout");
		waitFor("the failed page", () -> "发生错误，请检查网络，或重新启动游戏！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1/2", pages.getText().toString());
		click(records, "next_page_layout");
		waitFor("page 2", () -> "2/2".equals(pages.getText().toString()));
		assertEquals(1, list.getAdapter().getCount());
		// Going back to page 1 is checked with no wait for the server.
		click(records, "last_page_layout");
		assertEquals("1/2", pages.getText().toString());

		Bundle state = new Bundle();
		// The saved state goes through a Parcel as the system would pass it; a new PayActivity set
		// up from it must show page 1/2 again.
		screen.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		PayActivity again = Robolectric.buildActivity(PayActivity.class, records.getIntent()).setup(restored).get();
		assertEquals("1/2", ((TextView) view(again, "select_page_view")).getText().toString());
	}
}
