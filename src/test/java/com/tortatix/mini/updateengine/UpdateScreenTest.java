/*
 * Robolectric tests that drive UpdateEngineActivity as GameApp starts it, with StandInServer
 * answering the version check set by setUpdate. The tests poll the main looper with sleeps until
 * the screen finishes or a dialog appears, which lets work on other threads progress. They cover
 * the first-run asset copy into external storage and the private minilib folder, and when a later
 * start copies again. They also cover the forced update dialog, the download through
 * AppUpdateService with its install Intent, and the exit prompt on back.
 */
package com.tortatix.mini.updateengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortatix.mini.chuhan.GameApp;
import com.tortatix.mini.chuhan.JniProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The update screen as the game opens it. Every test that creates UpdateEngineActivity stays in this class (its native library loads once). */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
	private StandInServer server;
	private GameApp game;

	@Before
	public void startGame() throws Exception {
		server = StandInServer.start();
		// Version 1 is the app's own, so by default no update is offered.
		server.setUpdate(1, null);
		// an sdcard, so the copy goes to Robolectric's fresh folder of each test
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(GameApp.class).setup().get();
		// each run copies the game library anew: over the file this JVM already loaded, the copy would break its relocations
		new File("/data/data/" + game.getPackageName() + "/minilib/libgame.so").delete();
	}

	private UpdateEngineActivity open() {
		// GameApp starts the update screen for a result, so its Intent is taken from that record
		// and the screen built from it.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UpdateEngineActivity.class, intent).setup().get();
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Drains the main looper and checks done every 20 ms for up to 15 seconds; the sleep gives
		// other threads time, and the assertion names what timed out.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static AlertDialog dialog(String text) throws InterruptedException {
		// Waits until the newest dialog is a showing AlertDialog whose message contains text;
		// every dialog found this way must also not be cancelable.
		waitFor(text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(text));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(d).isCancelable());
		return d;
	}

	private static String text(UpdateEngineActivity a, String id) {
		return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static void writeVersionMeta(String path, int version) throws Exception {
		// Java's UTF-16 encoding writes a big-endian byte-order mark before the text.
		Files.write(new File(path).toPath(), ("<meta version=\"" + version + "\" />\n").getBytes(StandardCharsets.UTF_16));
	}

	@Test
	public void copiesAssetsRunsTheResourceUpdateAndHandsBackToTheGame() throws Exception {
		// A package left in the download folder by an earlier run; it is expected to be deleted
		// when no newer version is offered.
		File stale = new File(Environment.getExternalStorageDirectory(), AppUpdateManager.m_DownloadDir + "/zh.apk");
		assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());
		UpdateEngineActivity screen = open();
		waitFor("the game", screen::isFinishing);
		// no newer version: the package downloaded before is dropped
		assertFalse(stale.exists());
		// Result code 1 and an Intent naming GameApp are what hand control back to the game.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(GameApp.class.getName(), shadowOf(screen).getResultIntent().getComponent().getClassName());
		String out = UpdateEngineActivity.getAssetsOutDir();
		assertTrue(out.startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The game library is expected both under artres in the asset copy and in the private
		// minilib folder that setUp clears.
		assertTrue(new File(out + "/artres/lib/libgame.so").isFile());
		assertTrue(new File(UpdateEngineActivity.getAppPrivateDir() + "/minilib/libgame.so").isFile());
		assertEquals("1", read(out + "/AppVersionCode.ini"));
		// the native stand-in read the copied version file
		assertEquals("1", text(screen, "textViewCurVer"));
		assertEquals("100%", text(screen, "textViewPercent"));
		// JniProxy.CALLS records native calls; the screen is expected to register itself with
		// them.
		assertTrue(JniProxy.CALLS.contains("setActivity(UpdateEngineActivity)"));
	}

	@Test
	public void copiesAgainOnlyForNewerResourcesOrAFirstRunOfANewerApp() throws Exception {
		UpdateEngineActivity screen = open();
		waitFor("the first copy", screen::isFinishing);
		String out = UpdateEngineActivity.getAssetsOutDir();
		// The copy never writes this file, so it survives only if artres is left alone; its
		// presence tells whether a start copied again.
		File mark = new File(out + "/artres/mark");
		assertTrue(mark.createNewFile());
		// Built with no Intent, as a later start of the screen on its own.
		screen = Robolectric.buildActivity(UpdateEngineActivity.class).setup().get();
		waitFor("no copy", screen::isFinishing);
		assertTrue(mark.exists());
		// the copied resources are older than the packed ones: artres is copied anew
		writeVersionMeta(out + "/artres/.version.meta", 0);
		screen = Robolectric.buildActivity(UpdateEngineActivity.class).setup().get();
		waitFor("copy of newer resources", screen::isFinishing);
		assertFalse(mark.exists());
		assertEquals("1", text(screen, "textViewCurVer"));
		// an empty version file counts as none: artres is copied anew
		assertTrue(mark.createNewFile());
		Files.write(new File(out + "/artres/.version.meta").toPath(), new byte[0]);
		screen = Robolectric.buildActivity(UpdateEngineActivity.class).setup().get();
		waitFor("copy over an empty version file", screen::isFinishing);
		assertFalse(mark.exists());
		// the copy was made by an older app version
		assertTrue(mark.createNewFile());
		// An AppVersionCode.ini below the packed version 1 marks a copy made by an older app.
		Files.write(new File(out + "/AppVersionCode.ini").toPath(), "0".getBytes(StandardCharsets.UTF_8));
		screen = Robolectric.buildActivity(UpdateEngineActivity.class).setup().get();
		waitFor("copy for the new app", screen::isFinishing);
		assertFalse(mark.exists());
		assertEquals("1", read(out + "/AppVersionCode.ini"));
	}

	@Test
	public void forcedUpdateDownloadsThePackageToInstall() throws Exception {
		byte[] apk = "zh.apk version 2".getBytes(StandardCharsets.UTF_8);
		// Version 2 is newer than the app, and these bytes are what the download serves.
		server.setUpdate(2, apk);
		UpdateEngineActivity screen = open();
		AlertDialog update = dialog("发现新版本");
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records a service start, so the test reads that Intent and builds and
		// runs the service itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first plain start.
		Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
		AlertDialog done = dialog("下载成功");
		File file = new File(Environment.getExternalStorageDirectory(), AppUpdateManager.m_DownloadDir + "/zh.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		// the install dialog stays for another try
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.isShowing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void forcedUpdateHasNoWayPastItAndAFailedDownloadOnlyExits() throws Exception {
		// No package bytes are served, so the download fails.
		server.setUpdate(2, null);
		UpdateEngineActivity screen = open();
		AlertDialog update = dialog("发现新版本");
		// The forced dialog hides its cancel and neutral buttons, so accepting is the only way on.
		assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// The pause gives other work time: while the dialog waits, no asset copy starts and the
		// screen stays open.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(UpdateEngineActivity.getAssetsOutDir()).exists());
		assertFalse(screen.isFinishing());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
		AlertDialog failed = dialog("请确认网络连通后");
		// The failure dialog also offers no cancel, and no partial package is left in the download
		// folder.
		assertEquals(View.GONE, failed.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(new File(Environment.getExternalStorageDirectory(), AppUpdateManager.m_DownloadDir + "/zh.apk").exists());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeExitAndCancelGoesOn() throws Exception {
		UpdateEngineActivity screen = open();
		// Back asks first while the screen works; cancelling must let the work run on to the
		// hand-back.
		screen.onBackPressed();
		AlertDialog exit = dialog("确定要退出游戏吗？");
		assertEquals("退出", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		waitFor("the game", screen::isFinishing);
		// Result code 1 after cancel shows the run was not aborted.
		assertEquals(1, shadowOf(screen).getResultCode());
	}
}
