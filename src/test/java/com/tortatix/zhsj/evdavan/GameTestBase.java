package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.login.GameActivateActivity;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.tortatix.mini.chuhan.GameApp;
import com.tortatix.mini.chuhan.JniProxy;
import com.tortatix.sdk.core.open.SDKBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The game as it starts: stand-in server up, GameApp launched, update screen done, TigerPlatform created and init run. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	// The SDK's singletons live as long as the process; Robolectric reuses the class loader between tests.
	private static final String[] SINGLETONS = { "com.evdavan.sdk.EvdavanPlatform", "com.evdavan.sdk.EvdavanSdkCore",
			"com.evdavan.sdk.AccountManager", "com.evdavan.sdk.LocalDataManager", "com.evdavan.sdk.ui.ActivityStack",
			"com.evdavan.sdk.db.DatabaseManager", "com.evdavan.sdk.util.NetworkChecker", "com.evdavan.sdk.floatwindow.FloatWindowManager",
			"com.evdavan.sdk.report.ReportManager", "com.evdavan.sdk.api.AvatarLoader", "com.evdavan.sdk.ui.cooperation.GiftGetManager",
			"com.evdavan.pay.PayManager", "com.evdavan.pay.PaySdk", "com.tortatix.sdk.core.open.SDKCoreFacade" };

	protected StandInServer server;
	protected GameApp game;
	protected TigerPlatform platform;
	private Thread.UncaughtExceptionHandler handler;
	// What a background thread threw: the SDK's crash handler would end the test JVM, so the test fails with it instead.
	private static volatile Throwable uncaught;

	@Before
	public void startGame() throws Exception {
		// Captured only here, not in launch(), so a second launch in a test never saves the test's
		// own capturing handler as the one to restore.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		StandInServer.start().stop(); // each test meets a fresh server: no accounts or messages of another test
		server = StandInServer.start();
		launch(null);
	}

	/** The game starts (again): a fresh process over the same stored data, optionally with another channel config file. */
	protected void launch(String configFilePath) throws Exception {
		// the last process's background tasks end first: a real process does not hand them to the next
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this count-down runs only after
		// every task queued before it has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The result is ignored: a task stuck past 15 s does not fail the test, and the next
		// process starts anyway.
		done.await(15, TimeUnit.SECONDS);
		freshProcess();
		// Calls left from the last process would satisfy waitForCall at once.
		JniProxy.CALLS.clear();
		// Earlier requests would otherwise be taken by open() as the next screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		game = Robolectric.buildActivity(GameApp.class).setup().get();
		if (configFilePath != null) SDKBase.getInstance(game).setConfigFilePath(configFilePath);
		// The update screen is never built; its request is answered directly with result code 1.
		ShadowActivity.IntentForResult update = shadowOf(game).getNextStartedActivityForResult();
		assertTrue(update.intent.getComponent().getClassName().endsWith("UpdateEngineActivity"));
		shadowOf(game).receiveResult(update.intent, 1, new Intent(game, GameApp.class));
		// Screens requested while that result was handled are dropped, so open() sees only later
		// requests.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		platform = (TigerPlatform) game.getPlatform();
		// Advances the main looper 3.1 s so posts delayed that long during startup have run before
		// the test acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// Set after startup, so it replaces any default handler the game installed while starting.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught = e);
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Read and cleared before throwing: the field is static, and a leftover would fail the
		// next test.
		Throwable e = uncaught;
		uncaught = null;
		if (e != null) throw new AssertionError("a background thread threw", e);
	}

	/**
	 * Resets only static fields typed as their own class. Other statics in these classes keep
	 * their values.
	 */
	private static void freshProcess() throws Exception {
		Field sdk = SDKBase.class.getDeclaredField("INSTANCE");
		sdk.setAccessible(true);
		// getInstance then builds a new SDKBase.
		sdk.set(null, null);
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != c) continue;
				f.setAccessible(true);
				Object old = f.get(null);
				if (old == null) continue;
				Constructor<?> k;
				try {
					k = c.getDeclaredConstructor();
				} catch (NoSuchMethodException takesContext) {
					// Without a no-arg constructor the instance is dropped instead.
					f.set(null, null);
					continue;
				}
				k.setAccessible(true);
				Object fresh = k.newInstance();
				// Fresh field values go into the old object rather than replacing it, so
				// references already held elsewhere see the reset state.
				for (Field g : c.getDeclaredFields()) {
					if (Modifier.isStatic(g.getModifiers())) continue;
					g.setAccessible(true);
					g.set(old, g.get(fresh));
				}
			}
		}
	}

	/** Lets a bit more than the SDK's 1 s guard pass (it reads the wall clock). */
	protected static void later() throws InterruptedException {
		// Real sleep, since the guard reads the wall clock. idle() then runs what became due.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and the time it waits for) until the condition holds; background requests run meanwhile. */
	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The deadline is wall-clock time, as background requests run on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Gives background threads real time between looper passes.
			Thread.sleep(20);
		}
	}

	/** Opens the next screen the SDK asks for, as the system would. */
	protected static <T extends Activity> T open(Class<T> expected) throws Exception {
		// Peeks first: getNextStartedActivity removes the request, so it is taken only once there
		// is one.
		waitFor(expected.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A different screen fails the test rather than being opened.
		assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands a finished child screen's result to the screen that started it. */
	protected static void returnResult(Activity child, Activity parent) {
		// The child's own intent identifies the request being answered.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static void waitForCall(String call) throws InterruptedException {
		waitFor(call, () -> JniProxy.CALLS.contains(call));
	}

	/** A new account (password "pw" + name) logs the game in through the start screen, as a user does it. */
	protected int loginAs(String name) throws Exception {
		int id = server.addAccount(name, "pw" + name);
		platform.login();
		passwordLogin(open(StartAccountActivity.class), "lib_evdavan_start_layout", name, "pw" + name);
		waitForCall("autoLogin()");
		return id;
	}

	/**
	 * The game's activation, as an account the program made meets it: its code is refused, the test's own call activates
	 * the account on the server, and "another account" logs out to the account picker, where it logs in again.
	 */
	protected StartAccountActivity activateByTest() throws Exception {
		GameActivateActivity activate = open(GameActivateActivity.class);
		type(activate, "lib_input_activation_num", "ABCD-1234");
		click(activate, "lib_submit");
		waitFor("the refusal", () -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
		// The account was made by the program, so its id comes from the SDK's current account.
		server.setActive(EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId(), true);
		click(activate, "lib_change_other_account");
		return open(StartAccountActivity.class);
	}

	/** Password login on the start screen's own-account button, as a user does it. */
	protected static void passwordLogin(Activity start, String button, String name, String password) throws Exception {
		click(start, button);
		Activity login = open(LoginActivity.class);
		type(login, "lib_account", name);
		type(login, "lib_password", password);
		click(login, "lib_login_button");
		waitFor("the login screen to close", login::isFinishing);
		returnResult(login, start);
	}

	protected static Fragment fragment(Activity a) {
		return ((BaseActivity) a).getCurrentFragment();
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity a, String id) {
		// Ids are looked up by name at run time; a name with no view fails with that name.
		View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
		assertTrue("no view " + id, v != null);
		return (V) v;
	}

	protected static void type(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	protected static void click(Activity a, String id) {
		// performClick returns false when the view has no click listener. idle() then runs what
		// the click posted.
		assertTrue(id + " not clickable", view(a, id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
