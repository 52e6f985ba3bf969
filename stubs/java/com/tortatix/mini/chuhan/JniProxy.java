// Stand-in for the game host's Java<->native bridge (com.tortatix.mini.chuhan.JniProxy). The native methods
// of libgame.so (onLogined, autoLogin, onBuyFinished, release) become plain Java that logs each call and
// records it in CALLS, e.g. "onLogined(0)", for tests and the start to read.
package com.tortatix.mini.chuhan;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JniProxy {

    private static final String TAG = "JniProxy";

    /** Every call received, in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static AbstractChannelPlatform platform;

    private static void record(String call) {
        Log.i(TAG, call);
        CALLS.add(call);
    }

    public static void onLogined(int code) {
        record("onLogined(" + code + ")");
    }

    public static void autoLogin() {
        record("autoLogin()");
    }

    public static void onBuyFinished(int code) {
        record("onBuyFinished(" + code + ")");
    }

    public static void release() {
        record("release()");
    }

    public static void setActivity(Activity act) {
        record("setActivity(" + act.getClass().getSimpleName() + ")");
    }

    /** The game's channel adapter, which answers showExitScreen. */
    public static void setPlatform(AbstractChannelPlatform channelPlatform) {
        platform = channelPlatform;
    }

    /** Whether the game shows its own exit dialog: the adapter decides; before it exists, yes. */
    public static boolean showExitScreen() {
        boolean show = platform == null || platform.showExitScreen();
        record("showExitScreen() -> " + show);
        return show;
    }
}
