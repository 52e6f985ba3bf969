/*
 * Tests the code PayManager reports when its pay page ends. The host answers every order with code
 * 0 and an order id, so pay opens a screen; the test builds PayActivity from that Intent and hands
 * its WebView client a return URL. The page is expected to take over that URL, finish, and report
 * exactly one code: 3 when the URL's code is 1 and 2 when it is 0.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.pay.ui.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The code the pay page hands back when it goes to its return URL (CommonSDK: 2 paid, 3 pay failed). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayServerShadow.class, instrumentedPackages = "com.evdavan.pay.api")
public class PayScreenResultTest {

	final List<Integer> results = new ArrayList<>();
	Activity host;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		PayServerShadow.reply = "{\"code\":0,\"msg\":\"\",\"orderId\":77}";
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Places a 6 yuan order and returns the screen PayManager opens for it. */
	Intent order() {
		EvdavanPayConfig config = new EvdavanPayConfig();
		config.setAppId(1001);
		config.setAppKey(PayOrderTest.KEY);
		config.setChannelId(9);
		PayManager.ensureConfig().setConfig(config);
		EvdavanOrder order = new EvdavanOrder();
		order.setOrderNo("ORD1");
		order.setPrice(600);
		order.setDescription("钻石");
		// Cleared per order because webPay runs twice in one test and reads only the first entry.
		results.clear();
		PayManager.ensureConfig().pay(host, order, 42, "TOK", null, results::add);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host).getNextStartedActivity();
	}

	/** Opens the pay page, lets it go to {@code url}, checks that this closed it, closes it, returns the code. */
	int webPay(String url) throws Exception {
		ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class, order()).setup();
		PayActivity page = screen.get();
		WebView web = page.findViewById(page.getResources().getIdentifier("lib_pay_webview", "id", page.getPackageName()));
		// True means the client handled the URL itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		assertTrue(url, page.isFinishing());
		// The screen is destroyed before results are read, so any code sent on close lands first
		// and the size check proves only one is sent.
		screen.pause().stop().destroy();
		assertEquals(results.toString(), 1, results.size());
		return results.get(0);
	}

	@Test
	public void payPageReturnUrlTellsPaidOrNot() throws Exception {
		assertEquals(3, webPay("https://user.payservice.example/m/charge/ret?code=1"));
		assertEquals(2, webPay("https://user.payservice.example/m/charge/ret?code=0"));
	}
}
