/*
 * Drives the forum screens of a logged-in game as a user would. Each test logs in with loginAs,
 * seeds threads on the test server, and opens the forum or home through EvdavanPlatform. It then
 * taps lists, popup menus, select dialogs and the thread page's script bridge. Thread pages are
 * checked through the HTML string last given to the comment WebView. Picture picks are answered
 * with a generated JPEG returned to the started intent. Posts, favourites and tokens are read or
 * changed directly on the server, and result codes go back to the home screen with returnResult to
 * check the list reloads.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.community.BigBitmapFragment;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.ForumInfoFragment;
import com.evdavan.sdk.ui.community.PersonCollectionFragment;
import com.evdavan.sdk.ui.community.PersonSubjectFragment;
import com.evdavan.sdk.ui.community.PublishNewThemeFragment;
import com.evdavan.sdk.ui.community.SearchThemeFragment;
import com.evdavan.sdk.ui.community.ThemeDetailFragment;
import com.evdavan.sdk.ui.community.TopThemeListFragment;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Community: the forum reached from the game (float menu's forum item = EvdavanPlatform.startAccountForum). */
public class CommunityTest extends GameTestBase {

	/** The list, once it holds a theme with this title. */
	private static ListView list(Activity a, String id, String title) throws InterruptedException {
		// waitFor repeats the title search while idling the looper, so the list is returned only
		// once its adapter holds a Theme with that title.
		ListView list = view(a, id);
		waitFor(title, () -> position(list, title) >= 0);
		return list;
	}

	/** The thread page's HTML, once the page holds this text. */
	private static String page(Activity a, String text) throws InterruptedException {
		WebView web = view(a, "lib_comment_webview");
		// The page is rendered from an HTML string, so this polls the data last passed to
		// loadDataWithBaseURL, which is null until the first load.
		waitFor(text, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Picks an entry of the latest popup menu, as a tap would. */
	static void popupItem(int position) {
		// The latest popup's content view is cast to a ListView; performItemClick with a null view
		// runs its item listener for that position, and idling then runs whatever the pick posted.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of the latest select dialog (the picture picker: 0 camera, 1 album). */
	static void dialogItem(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The list is found in the dialog by resource name through the dialog's own context; a
		// null view and id 0 are enough for the listener to act on the position.
		ListView items = d.findViewById(d.getContext().getResources().getIdentifier("lib_select_list", "id", d.getContext().getPackageName()));
		items.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the latest dialog. */
	static void dialogButton(String id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// performClick returns false when the view has no click listener, so the assert fails on a
		// button that would do nothing.
		assertTrue(id, d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName())).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String string(Activity a, String name, Object... args) {
		// Fills the named resource's format arguments, e.g. PublishNewThemeFragment_3 with the 10
		// the publish test passes.
		return String.format(a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName())), args);
	}

	/** Answers the album request the picker started with a picture file (with no screen: only makes the file). */
	static File pickPicture(Activity a) throws Exception {
		// Draws a 64x48 RGB image with a filled 20x20 square and writes it as a JPEG temp file, so
		// the screen gets a real decodable picture.
		File jpeg = File.createTempFile("pick", ".jpg");
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 20, 20);
		ImageIO.write(img, "jpg", jpeg);
		// With no activity only the file is made; the new-thread test copies it to the camera's
		// output path.
		if (a == null) return jpeg;
		// The next activity started for a result must be the album (ACTION_GET_CONTENT); the file
		// URI comes back with RESULT_OK, and idling lets the screen handle it.
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		shadowOf(Looper.getMainLooper()).idle();
		return jpeg;
	}

	/** Calls a method of the page's bridge object, as the page script does. */
	static void bridge(Activity a, String method, Object... args) throws Exception {
		// Finds the object registered as imagehandler on the WebView and invokes every public
		// method with that name by reflection; setAccessible lets the call work even when the
		// handler's class is not public.
		Object handler = shadowOf((WebView) view(a, "lib_comment_webview")).getJavascriptInterface("imagehandler");
		for (Method m : handler.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(handler, args);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** List position of the theme with this title. */
	static int position(ListView list, String title) {
		// Scans the adapter from the top, skipping items that are not Theme; -1 means no title
		// matched.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Theme && title.equals(((Theme) o).getTitle())) return i;
		}
		return -1;
	}

	@Test
	public void topThreadsOpenTheThreadPageWithTheServersScript() throws Exception {
		// Three threads are seeded: two in section 2, one of them sticky, and one in section 3.
		int me = loginAs("luntan1");
		server.addThread(me, 2, "置顶公告一", true, "欢迎来到综合讨论区");
		server.addThread(me, 2, "普通帖子一", false, "普通内容");
		server.addThread(me, 3, "客服帖子一", false, "客服专区内容");
		EvdavanPlatform.getInstance().startAccountForum(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		ListView themes = list(home, "lib_theme_listview", "普通帖子一");
		// Popup entry 1 switches to the other section, so the section-2 thread must disappear;
		// entry 0 switches back.
		click(home, "lib_theme_type_layout");
		popupItem(1);
		list(home, "lib_theme_listview", "客服帖子一");
		assertEquals(-1, position(themes, "普通帖子一"));
		click(home, "lib_theme_type_layout");
		popupItem(0);
		list(home, "lib_theme_listview", "普通帖子一");
		// The view at adapter position 1 is built and clicked directly, which must open the sticky
		// thread list in a new CommunityActivity.
		themes.getAdapter().getView(1, null, themes).performClick();
		CommunityActivity top = open(CommunityActivity.class);
		assertTrue(fragment(top) instanceof TopThemeListFragment);
		ListView sticky = list(top, "lib_theme_listview", "置顶公告一");
		assertEquals("置顶公告一", ((Theme) sticky.getAdapter().getItem(1)).getTitle());
		sticky.performItemClick(null, 1, 0);
		assertTrue(fragment(top) instanceof ThemeDetailFragment);
		String html = page(top, "欢迎来到综合讨论区");
		// Pulls the local path out of the script tag's file URL; if no tag matches, replaceFirst
		// returns the HTML unchanged and reading it as a file fails.
		String js = html.replaceFirst("(?s).*<script type=\"text/javascript\" src=\"file://([^\"]+)\">.*", "$1");
		// The script on disk must call imagehandler.showImageMenu, the same object bridge()
		// invokes.
		assertTrue(html, new String(Files.readAllBytes(new File(js).toPath()), "UTF-8").contains("imagehandler.showImageMenu"));
	}

	@Test
	public void threadPageRepliesWithAPictureFavouritesSavesPicturesAndLoadsMore() throws Exception {
		int me = loginAs("luntan2");
		// Twelve posts are seeded; the first page must show the 10th but not the 11th, so loadMore
		// through the bridge has to bring in the last ones.
		String[] posts = new String[12];
		for (int i = 0; i < posts.length; i++) posts[i] = "第" + (i + 1) + "楼内容";
		server.addThread(me, 2, "长帖二", false, posts);
		EvdavanPlatform.getInstance().startAccountForum(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		ListView themes = list(home, "lib_theme_listview", "长帖二");
		themes.performItemClick(null, position(themes, "长帖二"), 0);
		CommunityActivity detail = open(CommunityActivity.class);
		assertTrue(!page(detail, "第10楼内容").contains("第11楼内容"));
		bridge(detail, "loadMore");
		page(detail, "第12楼内容");

		// Tapping strip entry 0 opens the picker dialog and item 1 takes the album; after one pick
		// the adapter counts two entries.
		click(detail, "lib_image_camera");
		GridView strip = view(detail, "lib_image_gallery");
		strip.performItemClick(null, 0, 0);
		dialogItem(1);
		pickPicture(detail);
		assertEquals(2, strip.getAdapter().getCount());
		type(detail, "lib_reply_edit", "回复带一张图片");
		click(detail, "lib_reply_button");
		// The reply becomes the 13th post; its stored HTML must start with the text, a line break
		// and an image tag.
		waitFor("the reply", () -> server.posts("长帖二").size() == 13);
		String reply = server.posts("长帖二").get(12);
		assertTrue(reply, reply.startsWith("回复带一张图片<br/><img src=\""));
		page(detail, "回复带一张图片");
		// The screen sets result code 4 after replying, and it is handed back to home at the end.
		assertEquals(4, shadowOf(detail).getResultCode());

		// Entry 0 of the top-right menu adds the thread to this user's favourites on the server.
		click(detail, "lib_top_more_layout");
		popupItem(0);
		waitFor("the favourite", () -> server.favourites(me).size() == 1);

		// The image URL is cut from the stored reply and fed to showImageMenu as the page script
		// would; dialog item 0 saves it.
		String picture = reply.replaceFirst(".*<img src=\"([^\"]+)\".*", "$1");
		bridge(detail, "showImageMenu", picture);
		dialogItem(0);
		waitFor("the saved picture", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存图片到"));
		// The toast text after its fixed five-character prefix is the directory written to, which
		// must then hold at least one file.
		File[] saved = new File(ShadowToast.getTextOfLatestToast().substring(5)).listFiles();
		assertTrue(saved != null && saved.length > 0);

		returnResult(detail, home);
		// After the result reaches home the list reloads; with 13 posts stored, the count shown
		// for the thread must read 12.
		waitFor("the list reloaded", () -> "12".equals(((Theme) themes.getAdapter().getItem(position(themes, "长帖二"))).getCommentNum()));
	}

	@Test
	public void newThreadWithACategoryAndAPictureShownBig() throws Exception {
		loginAs("luntan3");
		EvdavanPlatform.getInstance().startAccountForum(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		// Waits for the section name to appear before tapping post.
		waitFor("the section", () -> ((TextView) view(home, "lib_theme_name")).length() > 0);
		click(home, "lib_post_theme_ibtn");
		CommunityActivity publish = open(CommunityActivity.class);
		assertTrue(fragment(publish) instanceof PublishNewThemeFragment);
		// The category row turns visible only after the categories load; popup entry 1 must then
		// set the shown category.
		waitFor("the categories", () -> view(publish, "lib_category_layout").getVisibility() == View.VISIBLE);
		click(publish, "lib_type_select_layout");
		popupItem(1);
		assertEquals("攻略", ((TextView) view(publish, "lib_category_text")).getText().toString());

		click(publish, "lib_add_picture");
		GridView strip = view(publish, "lib_image_gallery");
		strip.performItemClick(null, 0, 0);
		dialogItem(1);
		pickPicture(publish);
		later(); // picked pictures are named by the second
		// Entry 1, after the first picture, now opens the picker; dialog item 0 asks for the
		// camera, and since no camera runs the test copies a generated JPEG to the EXTRA_OUTPUT
		// path and returns RESULT_OK with no data.
		strip.performItemClick(null, 1, 0);
		dialogItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Files.copy(pickPicture(null).toPath(), new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Two picks leave the adapter counting three entries.
		assertEquals(3, strip.getAdapter().getCount());
		// Tapping a picture shows it in BigBitmapFragment with a drawable set; back returns to the
		// form.
		strip.performItemClick(null, 0, 0);
		assertTrue(fragment(publish) instanceof BigBitmapFragment);
		assertTrue(((ImageView) view(publish, "lib_big_bitmap")).getDrawable() != null);
		publish.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		type(publish, "lib_theme_title_edit", "新帖带图三");
		// Content this short is refused at once with PublishNewThemeFragment_3 formatted with 10.
		type(publish, "lib_content_edit", "太短");
		click(publish, "lib_theme_publish");
		assertEquals(string(publish, "PublishNewThemeFragment_3", 10), ShadowToast.getTextOfLatestToast());
		type(publish, "lib_content_edit", "这是一篇带图片的新帖子内容");
		click(publish, "lib_theme_publish");
		waitFor("the screen to close", publish::isFinishing);
		// The stored post must be the content followed by exactly two .jpg image tags, one per
		// picked picture; the screen then ends with result code 3.
		assertTrue(server.posts("新帖带图三").get(0), server.posts("新帖带图三").get(0).matches("这是一篇带图片的新帖子内容(<br/><img src=\"[^\"]+\\.jpg\"/>){2}"));
		assertEquals(3, shadowOf(publish).getResultCode());
		returnResult(publish, home);
		list(home, "lib_theme_listview", "新帖带图三");
	}

	@Test
	public void searchFindsThreadsAndOpensOne() throws Exception {
		int me = loginAs("luntan4");
		server.addThread(me, 2, "搜索目标四", false, "内含关键字天狼星");
		EvdavanPlatform.getInstance().startAccountForum(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		click(home, "lib_more_theme_layout");
		popupItem(0);
		CommunityActivity search = open(CommunityActivity.class);
		assertTrue(fragment(search) instanceof SearchThemeFragment);
		// An empty key is refused at once; an unmatched key gets SearchThemeFragment_4 only after
		// the server replies, hence the wait.
		click(search, "lib_search_button");
		assertEquals(string(search, "SearchThemeFragment_1"), ShadowToast.getTextOfLatestToast());
		type(search, "lib_search_key", "没有这个词");
		click(search, "lib_search_button");
		waitFor("no result", () -> string(search, "SearchThemeFragment_4").equals(ShadowToast.getTextOfLatestToast()));
		type(search, "lib_search_key", "天狼星");
		click(search, "lib_search_button");
		ListView results = list(search, "lib_search_result_list", "搜索目标四");
		results.performItemClick(null, position(results, "搜索目标四"), 0);
		page(search, "内含关键字天狼星");
	}

	@Test
	public void forumProfileMyThreadsAndFavourites() throws Exception {
		int me = loginAs("luntan5");
		server.addThread(me, 3, "我的帖子五", false, "自己发的帖子");
		// This test enters through startAccountHome, and the profile opens from lib_forum_info on
		// home.
		EvdavanPlatform.getInstance().startAccountHome(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		click(home, "lib_forum_info");
		CommunityActivity info = open(CommunityActivity.class);
		assertTrue(fragment(info) instanceof ForumInfoFragment);
		waitFor("the profile", () -> "luntan5".equals(((TextView) view(info, "lib_forum_name")).getText().toString()));
		// The credit list must count three entries for this account.
		assertEquals(3, ((AdapterView<?>) view(info, "lib_credit_list")).getAdapter().getCount());

		click(info, "lib_my_theme");
		assertTrue(fragment(info) instanceof PersonSubjectFragment);
		ListView mine = list(info, "lib_person_theme_listview", "我的帖子五");
		mine.performItemClick(null, position(mine, "我的帖子五"), 0);
		page(info, "自己发的帖子");
		click(info, "lib_top_more_layout");
		popupItem(0);
		waitFor("the favourite", () -> server.favourites(me).size() == 1);
		// Two back presses step back out of the thread page and the my-threads list, so
		// lib_my_collection can be tapped on the profile again.
		info.onBackPressed();
		info.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		click(info, "lib_my_collection");
		assertTrue(fragment(info) instanceof PersonCollectionFragment);
		ListView favs = view(info, "lib_person_theme_listview");
		waitFor("the favourites", () -> favs.getAdapter().getCount() == 3);
		// A long press on position 1 opens a confirm dialog; its positive button removes the
		// favourite on the server, and the adapter count must drop from 3 to 2.
		favs.getOnItemLongClickListener().onItemLongClick(favs, null, 1, 0);
		dialogButton("positiveButton");
		waitFor("the favourite removed", () -> server.favourites(me).isEmpty());
		waitFor("the row removed", () -> favs.getAdapter().getCount() == 2);
	}

	@Test
	public void expiredTokenOnTheForumAsksForALoginAgain() throws Exception {
		int me = loginAs("luntan6");
		EvdavanPlatform.getInstance().startAccountForum(game);
		HomeTabActivity home = open(HomeTabActivity.class);
		waitFor("the section", () -> ((TextView) view(home, "lib_theme_name")).length() > 0);
		// The token is invalidated only after the forum has loaded, so the next request, made when
		// the post screen opens, fails with the token toast, the start screen opens and the
		// current account is cleared.
		server.invalidateToken(me);
		click(home, "lib_post_theme_ibtn");
		open(CommunityActivity.class);
		waitFor("the token error", () -> "本次登录失效，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		open(StartAccountActivity.class);
		assertEquals(null, EvdavanPlatform.getInstance().getCurrentAccount(game));
	}
}
