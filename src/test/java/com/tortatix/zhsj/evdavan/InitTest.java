/*
 * Checks what starting the game leaves behind: a logged initSucceed, app info for the game with
 * app id 1001, a splash dialog, and a /start record on the test server.
 */
package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.evdavan.sdk.EvdavanSdkCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


/** The game creates TigerPlatform and init runs from CommonSDK to EvdavanPlatform.initAppInfo. */
public class InitTest extends GameTestBase {

	@Test
	public void gameStartInitialisesThePlatform() throws Exception {
		assertTrue(ShadowLog.getLogsForTag(TigerPlatform.class.getName()).stream().anyMatch(l -> l.msg.equals("initSucceed")));
		assertTrue(EvdavanSdkCore.getInstance().ensureAppInfo(game));
		assertEquals(1001, EvdavanSdkCore.getInstance().getAppInfo(game).getAppId());
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		BitmapDrawable art = (BitmapDrawable) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground();
		// The splash's first content child must carry a bitmap background and still be showing
		// here, because the wait below only passes once the splash closes with no input from the
		// test.
		assertTrue(art.getBitmap() != null && splash.isShowing());
		waitFor("the splash to close", () -> !splash.isShowing());
		waitFor("the start report", () -> server.logRecords().stream().anyMatch(r -> r.get("path").equals("/start")));
	}
}
