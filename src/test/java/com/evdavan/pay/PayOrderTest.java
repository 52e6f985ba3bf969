package com.evdavan.pay;

import static com.evdavan.pay.PayServerShadow.md5;
import static com.evdavan.pay.PayServerShadow.params;
import static com.evdavan.pay.PayServerShadow.sortedSign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdavan.pay.api.HttpRequest;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.ui.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The order and records requests of PayManager: their signs, how replies are read, the code handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayServerShadow.class, instrumentedPackages = "com.evdavan.pay.api")
public class PayOrderTest {

	static final String KEY = "3f2a9c7e1b5d4086a1c2e3f4a5b6c7d8";
	final List<Integer> results = new ArrayList<>();
	boolean loggedOut;
	Activity host;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		PayServerShadow.requests.clear();
		EvdavanPayConfig config = new EvdavanPayConfig();
		config.setAppId(1001);
		config.setAppKey(KEY);
		config.setChannelId(9);
		PayManager.ensureConfig().setConfig(config);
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
	public void signedOrderOpensThePayPageForTheOrderId() throws Exception {
		pay("{\"code\":0,\"msg\":\"\",\"orderId\":77}");
		String url = PayServerShadow.requests.get(0).getUrl();
		assertTrue(url, url.startsWith("https://user.payservice.example/m/charge/v1?"));
		TreeMap<String, String> q = params(url);
		assertEquals(Arrays.asList("600", "ORD1", "3", "a b&c", "钻石"),
				Arrays.asList(q.get("amount"), q.get("appOrder"), q.get("callType"), q.get("ext"), q.get("desc")));
		assertEquals(sortedSign(q, KEY, "desc"), q.get("sign"));

		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("payType", 0));
		TreeMap<String, String> v2 = params(page.getStringExtra("order_forward_url"));
		assertEquals("77", v2.get("orderId"));
		assertEquals(sortedSign(v2, KEY, "channelId"), v2.get("sign"));
		assertTrue("paid or not is told by the pay screen, later", results.isEmpty());
	}

	@Test
	public void emptyGarbledOrRefusedReplyIsAFailedOrder() {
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

	@Test
	public void recordsRequestIsSignedAndItsPageOpens() throws Exception {
		PayServerShadow.reply = "{\"code\":0,\"msg\":\"\",\"count\":11,\"result\":[{\"appOrder\":\"ORD1\",\"amount\":600,\"payStatus\":1,\"ext\":\"三国\"}]}";
		PayManager.ensureConfig().unbindPayAccount(host, 42, "TOK", null);
		shadowOf(Looper.getMainLooper()).idle();
		HttpRequest request = PayServerShadow.requests.get(0);
		assertEquals(1, request.getMethod());
		TreeMap<String, String> form = params(request.encodeParams());
		assertEquals("42", form.get("user_id"));
		assertEquals(md5("42" + "1001" + "TOK" + form.get("t") + KEY), form.get("sign"));

		PayRecordList list = PayManager.ensureConfig().getPayRecordList();
		assertEquals(11, list.getCount());
		PayRecord record = list.getCurrentPagePayRecord().get(0);
		assertEquals(Arrays.asList("ORD1", 600, "三国"), Arrays.asList(record.getOrderNo(), record.getPrice(), record.getGameName()));
		assertEquals("payRecordFragment", shadowOf(host).getNextStartedActivity().getStringExtra("extra_fragment_tag"));
	}
}
