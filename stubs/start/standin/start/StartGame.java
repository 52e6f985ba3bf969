// The start: runs the game (stand-in GameApp) under Robolectric against the stand-in server, through the update screen,
// the SDK's init and the game's login call to the SDK's first screen, printing each screen that opens and each call
// JniProxy receives. Run: mvn -B -q test -Dtest=StartGame
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdavan.sdk.ui.BaseActivity;
import com.tortatix.mini.chuhan.GameApp;
import com.tortatix.mini.chuhan.JniProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
	private final List<Activity> screens = new ArrayList<>();
	private final Map<Activity, Activity> parents = new HashMap<>();
	private int calls;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		System.out.println("stand-in server on 127.0.0.1:80 and :443");
		GameApp game = Robolectric.buildActivity(GameApp.class).setup().get();
		screens.add(game);
		System.out.println("screen: GameApp");
		boolean loginCalled = false;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			printCalls();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) openScreen(next);
			// the update screen done: hand its result to the screen that started it, as the system does
			for (Activity a : new ArrayList<>(screens)) {
				if (a.isFinishing() && screens.remove(a)) {
					System.out.println("screen closed: " + a.getClass().getSimpleName() + " result " + shadowOf(a).getResultCode());
					try {
						shadowOf(parents.get(a)).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					} catch (RuntimeException notForResult) {
					}
				}
			}
			// the game logs in once its platform is ready, as its native side does after init
			if (!loginCalled && game.getPlatform() != null) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
				System.out.println("game: login()");
				game.getPlatform().login();
				loginCalled = true;
			}
			Activity top = screens.get(screens.size() - 1);
			if (top instanceof BaseActivity) {
				shadowOf(Looper.getMainLooper()).idle();
				printCalls();
				System.out.println("first SDK screen reached: " + top.getClass().getSimpleName());
				return;
			}
			Thread.sleep(20);
		}
		System.out.println("no SDK screen within 30 s");
	}

	private void openScreen(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		parents.put(a, screens.get(screens.size() - 1));
		screens.add(a);
		String shown = "";
		if (a instanceof BaseActivity && ((BaseActivity) a).getCurrentFragment() != null) {
			shown = " / fragment " + ((BaseActivity) a).getCurrentFragment().getClass().getSimpleName();
		}
		System.out.println("screen: " + cls.getSimpleName() + shown);
	}

	private void printCalls() {
		synchronized (JniProxy.CALLS) {
			for (; calls < JniProxy.CALLS.size(); calls++) System.out.println("JniProxy." + JniProxy.CALLS.get(calls));
		}
	}
}
