package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The code the pay screens hand back once an order is placed (CommonSDK: 0 ordered, 2 paid, 3 pay failed),
 * with the billing stand-ins, which pay only when the test says so.
 */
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

	/** Places a 6 yuan order on the channel and returns the screen PayManager opens for it. */
	Intent order(int channelId) {
		EvdavanPayConfig config = new EvdavanPayConfig();
		config.setAppId(1001);
		config.setAppKey(PayOrderTest.KEY);
		config.setChannelId(channelId);
		PayManager.ensureConfig().setConfig(config);
		EvdavanOrder order = new EvdavanOrder();
		order.setOrderNo("ORD1");
		order.setPrice(600);
		order.setDescription("钻石");
		results.clear();
		PayManager.ensureConfig().pay(host, order, 42, "TOK", null, results::add);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host).getNextStartedActivity();
	}

	int unicomPay() {
		PayManager.ensureConfig().setPayParams("sc", "keys", "公司", "三国");
		Intent unicom = order(110);
		assertEquals(UnicomPayActivity.class.getName(), unicom.getComponent().getClassName());
		ActivityController<UnicomPayActivity> screen = Robolectric.buildActivity(UnicomPayActivity.class, unicom).create();
		ShadowActivity.IntentForResult sms = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals("77", sms.intent.getCharSequenceExtra("orderno").toString());
		Activity billing = Robolectric.buildActivity(PaymentActivity.class, sms.intent).create().get();
		shadowOf(screen.get()).receiveResult(sms.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		screen.destroy();
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void unicomSmsPayFailsUnlessBillingPays() {
		assertEquals(3, unicomPay());
		PaymentActivity.setPaidForTest(true);
		try {
			assertEquals(2, unicomPay());
		} finally {
			PaymentActivity.setPaidForTest(false);
		}
	}

	/** Opens the pay page, lets {@code user} act on it, checks whether that closed it, closes it, returns the code. */
	int webPay(String user, boolean closes) throws Exception {
		ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class, order(9)).setup();
		PayActivity page = screen.get();
		WebView web = page.findViewById(page.getResources().getIdentifier("lib_pay_webview", "id", page.getPackageName()));
		if (user.startsWith("http")) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, user));
		} else {
			Object bridge = shadowOf(web).getJavascriptInterface("pay");
			java.lang.reflect.Method call = bridge.getClass().getMethod(user, String.class);
			call.setAccessible(true);
			call.invoke(bridge, "partner=\"2088\"&total_fee=\"6.00\"");
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(user, closes, page.isFinishing());
		screen.pause().stop().destroy();
		assertEquals(results.toString(), 1, results.size());
		return results.get(0);
	}

	@Test
	public void payPageHandsBackWhatTheUserGot() throws Exception {
		assertEquals("unpaid Alipay: closing leaves the order placed", 0, webPay("callAlipayPlugin", false));
		assertEquals(3, webPay("https://user.payservice.example/m/charge/ret?code=1", true));
		assertEquals(2, webPay("https://user.payservice.example/m/charge/ret?code=0", true));
		MobileSecurePayer.setPaidForTest(true);
		try {
			assertEquals(2, webPay("callAlipayPlugin", true));
		} finally {
			MobileSecurePayer.setPaidForTest(false);
		}
	}
}
