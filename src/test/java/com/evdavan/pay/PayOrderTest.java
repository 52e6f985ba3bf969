/*
 * Robolectric tests of PayManager.pay when the pay host's reply is not a usable order.
 * PayServerShadow answers every request with a set reply, AsyncTask work runs inline and pay
 * drains the main looper, so results holds the codes reported before each assertion. A failed or
 * refused reply is expected to report 1 and open no screen; code 10004 is expected to also clear
 * the user token and run the logout callback.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** How PayManager reads a failed or refused order reply, and the code it hands back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayServerShadow.class, instrumentedPackages = "com.evdavan.pay.api")
public class PayOrderTest {

	static final String KEY = "3f2a9c7e1b5d4086a1c2e3f4a5b6c7d8";
	final List<Integer> results = new ArrayList<>();
	boolean loggedOut;
	Activity host;

	@Before
	public void setUp() {
		// Running AsyncTask bodies inline on the calling thread lets the looper idle in pay
		// deliver their results without waiting.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		EvdavanPayConfig config = new EvdavanPayConfig();
		config.setAppId(1001);
		config.setAppKey(KEY);
		config.setChannelId(9);
		PayManager.ensureConfig().setConfig(config);
		// PayManager's config is shared across tests, so each starts with fresh settings and no
		// pay records.
		PayManager.ensureConfig().clearPayRecords();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The game's order as CommonSDK hands it over, with the pay host answering {@code reply}. */
	void pay(String reply) {
		PayServerShadow.reply = reply;
		EvdavanOrder order = new EvdavanOrder();
		order.setOrderNo("ORD1");
		order.setPrice(600);
		order.setDescription("钻石");
		order.setServerId(2);
		order.setExt("a b&c");
		PayManager.ensureConfig().pay(host, order, 42, "TOK", () -> loggedOut = true, results::add);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emptyGarbledOrRefusedReplyIsAFailedOrder() {
		// One reply per case: empty, not JSON, JSON without a code, and a nonzero code.
		for (String reply : new String[] {"", "<html>502 Bad Gateway</html>", "{\"msg\":\"忙\"}", "{\"code\":1,\"msg\":\"订单参数错误\"}"}) {
			results.clear();
			pay(reply);
			assertEquals(reply, Arrays.asList(1), results);
			assertNull(reply, shadowOf(host).getNextStartedActivity());
		}
	}

	@Test
	public void invalidTokenLogsOutAndFailsTheOrder() {
		pay("{\"code\":10004,\"msg\":\"登录已失效，请重新登录\"}");
		assertTrue(loggedOut);
		assertEquals("", PayManager.ensureConfig().getUserToken());
		assertEquals(Arrays.asList(1), results);
	}
}
