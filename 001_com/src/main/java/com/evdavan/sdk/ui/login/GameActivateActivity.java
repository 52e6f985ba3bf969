/*
 * Hosts the game activation screen as a single fragment and forwards the isAutoLogin flag from the
 * launching intent into that fragment's arguments.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 疑似玩家激活Activity
 *
 */
public class GameActivateActivity extends BaseActivity {

    private Bundle extra = new Bundle();

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {
        if ("GAME_ACTIVATE_FRAGMENT".equals(tag)) {
            return GameActivateFragment.class;
        } else {
            return null;
        }
    }

    @Override
    protected final void showInitialFragment() {
        showFragment("GAME_ACTIVATE_FRAGMENT", extra);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        // A missing extra counts as false; the flag reaches the fragment only if parseIntent fills
        // this bundle before showInitialFragment passes it on.
        boolean isAutoLogin = intent.getBooleanExtra("isAutoLogin", false);
        extra.putBoolean("isAutoLogin", isAutoLogin);
    }
}
