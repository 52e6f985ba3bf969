/*
 * Exercises the message screens reached from the personal home. The session list holds the system
 * session and private sessions; from it the tests cover the system messages and their paged
 * history, chat paging, failed sends, drafts and resends, writing a new message, and the block on
 * temporary accounts. The helpers log in an account whose password is "pw" plus its name, open the
 * session list through the home's message row, and find rows in list adapters by type, text or
 * identity. Server data is set up before the login so that the login's fetches find it.
 */
package com.tortatix.zhsj.evdavan;

import static com.tortatix.zhsj.evdavan.CommunityTest.dialogButton;
import static com.tortatix.zhsj.evdavan.CommunityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.floatwindow.FloatService;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.login.TemporaryAccountTipsActivity;
import com.evdavan.sdk.ui.message.HistoryMessageFragment;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.ui.message.MessageDetailFragment;
import com.evdavan.sdk.ui.message.PublishMessageFragment;
import com.evdavan.sdk.ui.message.SessionListFragment;
import com.evdavan.sdk.ui.message.SystemMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Messages: the session list reached from the personal home's message row, and the screens it leads to. */
public class MessageTest extends GameTestBase {

	/**
	 * Logs in by password through the start screen, so the account must have been added with "pw"
	 * + name as its password.
	 */
	private void login(String name) throws Exception {
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", name, "pw" + name);
		waitForCall("autoLogin()");
	}

	private MessageActivity sessions() throws Exception {
		// Opens the account home, then its message row, and returns the MessageActivity shown
		// after that.
		EvdavanPlatform.getInstance().startAccountHome(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		click(home, "lib_message_layout");
		return open(MessageActivity.class);
	}

	/** List position of the session with this title, or -1. */
	private static int session(ListView list, String title) {
		// System sessions match on their title and other sessions on the other user's name; the
		// first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SystemSession ? title.equals(((SystemSession) o).getSessionTitle())
					: o instanceof Session && title.equals(((Session) o).getToUserName())) return i;
		}
		return -1;
	}

	private static int count(ListView list, Class<?> type) {
		int n = 0;
		// Counts only rows of the given type, so rows of any other type in the adapter are left
		// out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (type.isInstance(list.getAdapter().getItem(i))) n++;
		return n;
	}

	/** The chat row holding this text, or null. */
	private static Message chat(MessageActivity m, String text) {
		ListView chat = view(m, "lib_message_listview");
		// Scans the chat list's adapter and returns the first Message whose text is exactly equal.
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			Object o = chat.getAdapter().getItem(i);
			if (o instanceof Message && text.equals(((Message) o).getMessage())) return (Message) o;
		}
		return null;
	}

	private static void tap(MessageActivity m, String list, Object item) {
		ListView l = view(m, list);
		// Compares by identity, so the very Message object read earlier is clicked, at every
		// position that holds it.
		for (int i = 0; i < l.getAdapter().getCount(); i++) if (l.getAdapter().getItem(i) == item) l.performItemClick(null, i, 0);
	}

	/** What the list does when pulled past its end. */
	private static void pullMore(View list) throws Exception {
		// Reads the private mRefreshListener field and calls its more() method, the call a pull
		// past the end makes; getDeclaredField only finds the field if the list's own class
		// declares it.
		Field f = list.getClass().getDeclaredField("mRefreshListener");
		f.setAccessible(true);
		f.getType().getMethod("more").invoke(f.get(list));
	}

	@Test
	public void systemMessagesAndTheirPagedHistory() throws Exception {
		int me = server.addAccount("xiaoxi1", "pwxiaoxi1");
		// Seven system messages go to the user, plus one private message from a second account, so
		// both kinds of session exist.
		for (int i = 1; i <= 7; i++) server.addSystemMessage(me, 1, "通知" + i, "系统消息内容" + i);
		server.addPrivateMessage(server.addAccount("xiaoxi1b", "pwxiaoxi1b"), me, "你好");
		login("xiaoxi1");
		// the login's own fetch of system messages lands first (opening the home fetches them again)
		waitFor("the stored system messages", () -> game.getSharedPreferences("sys_message_platform_" + me, 0).contains("" + me));
		MessageActivity m = sessions();
		ListView list = view(m, "lib_session_listview");
		waitFor("both sessions", () -> session(list, "系统消息") > 0 && session(list, "xiaoxi1b") > 0);
		list.performItemClick(null, session(list, "系统消息"), 0);
		assertTrue(fragment(m) instanceof SystemMessageFragment);
		// All seven stored system messages show at once in the system message view.
		assertEquals(7, count(view(m, "lib_system_message_listview"), SystemMessage.class));

		// The right title button opens the history, which the server sends in pages: 5 rows, then
		// 7 after one pull, then a third pull only yields the all-loaded toast.
		click(m, "lib_right_layout");
		assertTrue(fragment(m) instanceof HistoryMessageFragment);
		ListView history = view(m, "lib_system_message_listview");
		waitFor("the first page", () -> count(history, SystemMessage.class) == 5);
		pullMore(history);
		waitFor("the second page", () -> count(history, SystemMessage.class) == 7);
		pullMore(history);
		waitFor("the end", () -> "已经加载完全部消息了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void chatKeepsFailedSendsAndDraftsAndResends() throws Exception {
		int me = server.addAccount("xiaoxi2", "pwxiaoxi2"), friend = server.addAccount("xiaoxi2b", "pwxiaoxi2b");
		server.addPrivateMessage(friend, me, "在吗？");
		// 21 private messages: the oldest one, then twenty numbered ones; the first chat page
		// shows number 20 but not the oldest, and one pull loads it.
		for (int i = 1; i <= 20; i++) server.addPrivateMessage(friend, me, "消息" + i);
		login("xiaoxi2");
		MessageActivity m = sessions();
		ListView list = view(m, "lib_session_listview");
		waitFor("the session", () -> session(list, "xiaoxi2b") > 0);
		list.performItemClick(null, session(list, "xiaoxi2b"), 0);
		assertTrue(fragment(m) instanceof MessageDetailFragment);
		waitFor("the latest page", () -> chat(m, "消息20") != null);
		assertEquals(null, chat(m, "在吗？"));
		pullMore(view(m, "lib_message_listview"));
		waitFor("the older message", () -> chat(m, "在吗？") != null);

		type(m, "lib_reply_edit", "在的");
		click(m, "lib_message_send");
		// A sent message reaches STATE_SEND_SUCCESS, and the server holds it for the friend.
		waitFor("the sent message", () -> chat(m, "在的") != null && chat(m, "在的").getState() == Message.STATE_SEND_SUCCESS);
		assertTrue(server.privateMessagesTo(friend).contains("在的"));
		// With the friend's messages blocked on the server, the next send ends in STATE_SEND_FAIL
		// and stays in the chat.
		server.blockPrivateMessages(friend, true);
		type(m, "lib_reply_edit", "发不出去");
		click(m, "lib_message_send");
		waitFor("the failed message", () -> chat(m, "发不出去") != null && chat(m, "发不出去").getState() == Message.STATE_SEND_FAIL);
		// Text typed but not sent before going back must come back as a draft when the session is
		// reopened, next to the failed message.
		type(m, "lib_reply_edit", "草稿内容");
		m.onBackPressed();
		waitFor("the session list", () -> session(list(m), "xiaoxi2b") > 0);
		list(m).performItemClick(null, session(list(m), "xiaoxi2b"), 0);
		assertEquals("草稿内容", ((TextView) view(m, "lib_reply_edit")).getText().toString());
		Message failed = chat(m, "发不出去");
		assertEquals(Message.STATE_SEND_FAIL, failed.getState());

		server.blockPrivateMessages(friend, false);
		// Tapping the failed row resends it; the same Message object turns to success once the
		// server takes it.
		tap(m, "lib_message_listview", failed);
		waitFor("the resent message", () -> server.privateMessagesTo(friend).contains("发不出去"));
		waitFor("its new state", () -> failed.getState() == Message.STATE_SEND_SUCCESS);
		m.onBackPressed();
		waitFor("the session list", () -> session(list(m), "xiaoxi2b") > 0);
		list(m).performItemClick(null, session(list(m), "xiaoxi2b"), 0);
		waitFor("the chat", () -> chat(m, "在的") != null);
		ListView rows = view(m, "lib_message_listview");
		// After leaving and reopening the chat, no row may still be in the failed state, so the
		// failed record does not outlive the successful resend.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object o = rows.getAdapter().getItem(i);
			assertTrue("failed record kept: " + o, !(o instanceof Message) || ((Message) o).getState() != Message.STATE_SEND_FAIL);
		}
	}

	private static ListView list(MessageActivity m) {
		// Looks up the session list in whatever fragment MessageActivity shows at the time of the
		// call.
		return view(m, "lib_session_listview");
	}

	@Test
	public void newMessageIsSentAndItsDraftKept() throws Exception {
		server.addAccount("xiaoxi3", "pwxiaoxi3");
		int friend = server.addAccount("xiaoxi3b", "pwxiaoxi3b");
		login("xiaoxi3");
		MessageActivity m = sessions();
		click(m, "lib_right_layout");
		assertTrue(fragment(m) instanceof PublishMessageFragment);
		// Confirming with both fields empty only shows the PublishNewMessageFragment_3 toast.
		click(m, "send_confirm");
		assertEquals(string(m, "PublishNewMessageFragment_3"), ShadowToast.getTextOfLatestToast());
		type(m, "send_to_user", "xiaoxi3b");
		type(m, "send_content", "第一次私信");
		click(m, "send_confirm");
		// A good send goes back to the session list, where the new session appears, and the server
		// holds exactly that one message.
		waitFor("the session list again", () -> fragment(m) instanceof SessionListFragment && session(list(m), "xiaoxi3b") > 0);
		assertEquals("[第一次私信]", server.privateMessagesTo(friend).toString());

		click(m, "lib_right_layout");
		type(m, "send_to_user", "xiaoxi3b");
		type(m, "send_content", "还没写完");
		// Going back with unsent text asks in a dialog; after the positive button, reopening the
		// form shows both fields filled in again.
		m.onBackPressed();
		dialogButton("positiveButton");
		click(m, "lib_right_layout");
		assertEquals("xiaoxi3b", ((TextView) view(m, "send_to_user")).getText().toString());
		assertEquals("还没写完", ((TextView) view(m, "send_content")).getText().toString());
	}

	@Test
	public void temporaryAccountMayNotWriteMessages() throws Exception {
		platform.login();
		click(open(StartAccountActivity.class), "lib_quick_start_layout");
		click(activateByTest(), "lib_login_layout");
		waitForCall("autoLogin()");
		open(TemporaryAccountTipsActivity.class);
		// onMenuClick(3) on the float service opens MessageActivity; for a temporary account the
		// write button only shows the limit toast, and the session list stays.
		Robolectric.buildService(FloatService.class).create().get().onMenuClick(3);
		MessageActivity m = open(MessageActivity.class);
		click(m, "lib_right_layout");
		assertEquals(string(m, "function_temp_account_limit"), ShadowToast.getTextOfLatestToast());
		assertTrue(fragment(m) instanceof SessionListFragment);
	}
}
