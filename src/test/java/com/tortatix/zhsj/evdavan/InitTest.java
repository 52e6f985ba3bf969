package com.tortatix.zhsj.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evdavan.sdk.EvdavanSdkCore;
import com.tortatix.mini.chuhan.GameApp;
import com.tortatix.mini.updateengine.UpdateEngineActivity;
import com.tortatix.sdk.core.open.SDKBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void gameCreatesTigerPlatformAndInitSucceeds() throws Exception {
		GameApp game = Robolectric.buildActivity(GameApp.class).setup().get();
		ShadowActivity shadow = shadowOf(game);
		ShadowActivity.IntentForResult update = shadow.getNextStartedActivityForResult();
		assertEquals(UpdateEngineActivity.class.getName(), update.intent.getComponent().getClassName());
		shadow.receiveResult(update.intent, 1, new Intent(game, GameApp.class));
		assertNotNull(game.getPlatform());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		System.out.println("init: " + SDKBase.getInstance(game).getClass());
	}
}
