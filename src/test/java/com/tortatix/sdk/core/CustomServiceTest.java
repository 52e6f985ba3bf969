/*
 * Robolectric tests of the customer-service chat, opened as a channel would by starting
 * CustomServiceActivity with an empty Intent and reading the ChatFragment and its list from the
 * screen. One test runs the FAQ against StandInServer after SDKCoreFacade.init. Others feed
 * MessageAdapter rows parsed by Gson to check side, time and send status. The last drives the
 * float view through FloatViewManager and the window manager shadow, checking drag position, alpha
 * and the snap after release.
 */
package com.tortatix.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.sdk.core.cs.activity.CustomServiceActivity;
import com.tortatix.sdk.core.cs.chat.ChatFragment;
import com.tortatix.sdk.core.cs.chat.MessageAdapter;
import com.tortatix.sdk.core.cs.model.ChatMessage;
import com.tortatix.sdk.core.cs.service.ChatService;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.ui.floatview.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;

/** The customer-service chat and the core float view, driven as a channel that uses them would. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

	private ChatFragment chat;
	private ListView list;

	/** Starts the customer-service screen by an Intent, as a channel does; it opens on the chat. */
	private CustomServiceActivity open() {
		CustomServiceActivity screen = Robolectric.buildActivity(CustomServiceActivity.class, new Intent()).setup().get();
		// The fragment sits in the first child of the content view, whose id is the container id
		// the fragment manager knows.
		View container = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		chat = (ChatFragment) screen.getSupportFragmentManager().findFragmentById(container.getId());
		list = view(container, "chat_listview");
		return screen;
	}

	/**
	 * The date daysBack days before today as yyyy-MM-dd, the form message rows carry: 0 is today,
	 * 1 yesterday.
	 */
	private static String day(int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysBack);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static List<ChatMessage> rows(String json) {
		// The anonymous TypeToken keeps the element type so Gson builds ChatMessage objects;
		// Gson's lenient reader accepts the unquoted keys and single quotes the tests use.
		return new Gson().fromJson(json, new TypeToken<List<ChatMessage>>() {}.getType());
	}

	private static <V extends View> V view(View row, String id) {
		return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
	}

	private static String text(View row, String id) {
		return ((TextView) view(row, id)).getText().toString();
	}

	@Test
	public void chatOpensOnTheFaqRowAndAClickShowsItsAnswer() throws Exception {
		StandInServer.start();
		// CsDownloader restarts its Volley queue after each add, which interrupts the dispatcher that already took the
		// request; the JDK's hosts-file lookup fails on an interrupted thread (a device's resolver doesn't): resolve first
		InetAddress.getByName("common.gamesdk.example");
		// Starts with the bot answering, so the FAQ row shows the agent button.
		ChatService.getInstance().setManualService(false);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SDKCoreFacade.getInstance().init(game, 1001, "3f2a9c7e1b5d4086a1c2e3f4a5b6c7d8", 1); // as the SDK's init does
		open();
		waitForRows(1);
		View faq = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, view(faq, "artificial_button").getVisibility());
		Spanned text = (Spanned) ((TextView) view(faq, "content_textview")).getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The FAQ text holds three links; clicking the second, a question, is expected to add its
		// answer as a second row.
		assertEquals(3, links.length);
		assertEquals("充值未到账怎么办？", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
		links[1].onClick(view(faq, "content_textview"));
		waitForRows(2);
		View answer = list.getAdapter().getView(1, null, list);
		assertEquals("请记下订单号并联系人工客服，我们会尽快为您核查。", text(answer, "content_textview"));
		assertEquals(View.GONE, view(answer, "artificial_button").getVisibility());

		// the "人工客服" link hands the chat to an agent: the button goes away
		links[2].onClick(view(faq, "content_textview"));
		assertTrue(ChatService.getInstance().isManualService());
		// Getting the row again with the old view as convertView shows that a reused row is
		// refreshed for manual mode.
		assertEquals(View.GONE, view(list.getAdapter().getView(0, faq, list), "artificial_button").getVisibility());
	}

	private void waitForRows(int count) throws InterruptedException {
		// Drains the main looper every 20 ms for up to 10 seconds until the list has count rows,
		// then asserts the exact count, so extra rows fail too.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void customerAndAgentRowsSitOnOppositeSides() throws Exception {
		open();
		String today = day(0);
		MessageAdapter adapter = new MessageAdapter(chat, rows("[{fromCustomer:true,date:'" + today + "',time:'10:00:00',content:'充值没到账',type:0,sendStatus:'sent'},"
				+ "{fromCustomer:false,date:'" + today + "',time:'10:01:00',content:'好的',type:0,sendStatus:'sent'}]"));
		View mine = adapter.getView(0, null, list);
		View agent = adapter.getView(1, null, list);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view(mine, "thumbnail_imageview").getLayoutParams();
		// Customer rows put the avatar at the right and agent rows at the left, as read from the
		// RelativeLayout rules.
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		p = (RelativeLayout.LayoutParams) view(agent, "thumbnail_imageview").getLayoutParams();
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals("10:00:00", text(mine, "time_textview"));
	}

	@Test
	public void rowsShowTheirTimeAfterAGapAndTheirSendStatus() throws Exception {
		open();
		Calendar now = Calendar.getInstance();
		// Dates chosen to reach each time format: a past year shows the full date, this year month
		// and day, yesterday a word, and today the time alone.
		String yesterday = day(1), today = day(0), lastYear = (now.get(Calendar.YEAR) - 1) + "-06-01", newYear = now.get(Calendar.YEAR) + "-01-01";
		MessageAdapter adapter = new MessageAdapter(chat, rows("[{fromCustomer:true,date:'" + lastYear + "',time:'08:00:00',content:'a',type:0,sendStatus:'sent'},"
				+ "{fromCustomer:true,date:'" + newYear + "',time:'12:00:00',content:'b',type:0,sendStatus:'sent'},"
				+ "{fromCustomer:true,date:'" + yesterday + "',time:'23:58:00',content:'c',type:0,sendStatus:'sending'},"
				+ "{fromCustomer:true,date:'" + today + "',time:'00:01:00',content:'d',type:0,sendStatus:'sendFailed'}]"));
		View[] v = new View[4];
		for (int i = 0; i < 4; i++) v[i] = adapter.getView(i, null, list);
		assertEquals(lastYear + " 08:00:00", text(v[0], "time_textview"));
		// Guarded because in the first two days of the year January 1 is today or yesterday and
		// takes another format.
		if (now.get(Calendar.DAY_OF_YEAR) > 2) assertEquals("01-01 12:00:00", text(v[1], "time_textview"));
		assertEquals("昨天 23:58:00", text(v[2], "time_textview"));
		// three minutes after the row before: no time
		assertEquals(View.VISIBLE, view(v[2], "time_textview").getVisibility());
		assertEquals(View.INVISIBLE, view(v[3], "time_textview").getVisibility());

		ImageView sending = view(v[2], "record_status"), failed = view(v[3], "record_status");
		assertEquals(View.VISIBLE, sending.getVisibility());
		// A sending row animates its status icon; a failed row shows the send_failed drawable with
		// no animation.
		assertNotNull(sending.getAnimation());
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertNull(failed.getAnimation());
		Context c = failed.getContext();
		assertEquals(c.getResources().getIdentifier("send_failed", "drawable", c.getPackageName()), shadowOf(failed.getDrawable()).getCreatedFromResId());
		// A sent row hides its status icon but keeps its space.
		assertEquals(View.INVISIBLE, view(v[0], "record_status").getVisibility());
		// a recycled row takes the next row's status
		assertEquals(View.INVISIBLE, view(adapter.getView(0, v[3], list), "record_status").getVisibility());
	}

	@Test
	public void floatViewDragsSnapsToTheNearerEdgeAndHides() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FloatViewManager floats = FloatViewManager.getInstance();
		// The manager is a singleton, so destroy first drops any controller left by an earlier
		// test.
		floats.destroy(game);
		// Place 1 starts the button at the right side.
		floats.show(game, 1, new FloatViewItem[] { new FloatViewItem() });
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = wm.getViews();
		// The window manager shadow lists added views in order; the float button is the last one.
		View button = views.get(views.size() - 1);
		// Idle first so the button is laid out and has a width and height for the drag math.
		shadowOf(Looper.getMainLooper()).idle();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 420, 0));
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
		// A move centres the button on the finger: at x 100 with width w, the left edge goes to
		// 100 - w/2.
		assertEquals(100 - button.getWidth() / 2, at.x);
		assertEquals(420 - button.getHeight() / 2, at.y);
		assertEquals(1f, button.getAlpha(), 0.01f);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 420, 0));
		// 100 ms of looper time lets the snap after release run; x 100 is nearer the left edge, so
		// x ends at 0 or below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		at = (WindowManager.LayoutParams) button.getLayoutParams();
		assertTrue("left edge: " + at.x, at.x <= 0);
		assertEquals(128 / 255f, button.getAlpha(), 0.01f);

		floats.dismiss(game);
		assertFalse(wm.getViews().contains(button));
		// Null items are ignored here: the controller kept since dismiss shows the same button
		// again.
		floats.show(game, 1, null);
		assertTrue(wm.getViews().contains(button));
		floats.destroy(game);
		assertFalse(wm.getViews().contains(button));
	}
}
