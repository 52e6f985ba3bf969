// Stand-in for the game host's main activity (com.tortatix.mini.chuhan.GameApp). Like the game, it first runs
// the update screen (UpdateEngineActivity) for a result, then creates its channel adapter TigerPlatform and
// forwards its lifecycle to the SDK. Resources are looked up by name ("R.type.name").
package com.tortatix.mini.chuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortatix.mini.updateengine.UpdateEngineActivity;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.zhsj.evdavan.TigerPlatform;

public class GameApp extends Activity {

    private static final String TAG = "GameApp";
    private static final int REQUEST_UPDATE = 1;
    private static final SDKInterface.CompleteCallBack DONE = new SDKInterface.CompleteCallBack() {
        public void onComplete() {
        }
    };

    private static GameApp app;
    private AbstractChannelPlatform platform;

    public static GameApp getApp() {
        return app;
    }

    public AbstractChannelPlatform getPlatform() {
        return platform;
    }

    public String getChannelId() {
        return getString(getUpdateResourceId("R.string.chuhan_channel_id"));
    }

    /** "R.layout.updateengine" -> the id of layout updateengine in this package, 0 if none. */
    public int getUpdateResourceId(String name) {
        String[] parts = name.split("\\.");
        return getResources().getIdentifier(parts[2], parts[1], getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        startActivityForResult(new Intent(this, UpdateEngineActivity.class), REQUEST_UPDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE) {
            Log.i(TAG, "update screen done: " + resultCode);
            if (resultCode != 1) {
                finish();
                return;
            }
            platform = new TigerPlatform(this);
            JniProxy.setPlatform(platform);
        } else if (platform != null) {
            SDKBase.getInstance(this).onActivityResult(requestCode, resultCode, data, DONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (platform != null) {
            SDKBase.getInstance(this).onResume(DONE);
        }
    }

    @Override
    protected void onPause() {
        if (platform != null) {
            SDKBase.getInstance(this).onPause(DONE);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (platform != null) {
            SDKBase.getInstance(this).onDestroy(DONE);
            platform.release();
        }
        super.onDestroy();
    }
}
