/*
 * Background service that owns one FloatView. The first start command builds the view from the
 * extras FloatWindowManager puts in the intent, sets its login flag and shows it. While the
 * service is alive it follows account refreshes and configuration-change broadcasts, both
 * subscribed in onCreate and dropped in onDestroy. Each menu click opens the matching screen and
 * then stops the service, and onDestroy removes the ball.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 悬浮球后台服务
 */
public class FloatService extends Service implements AccountManager.RefreshListener, FloatMenuListener {
    private FloatView floatView;
    private String gameUrl;
    public BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent myIntent) {
            if (myIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                // The edge-slide midpoint and the height fraction saved to FloatWindowManager both
                // depend on these sizes, so they are read again after a rotation.
                floatView.updateScreenSize(context);
            }
        }
    };

    @Override
    public final void onRefresh() {
        // Only stores the flag in the view; handler message 3 and the per-minute background repeat
        // read it later.
        boolean loggedIn = EvdavanSdkCore.getInstance().isLoggedIn(EvdavanPlatform.getInstance().getGameContext());
        if (floatView != null) {
            floatView.setLoggedIn(loggedIn);
        }
    }

    @Override
    public final void onMenuClick(int item) {
        switch(item) {
            case 0:
                EvdavanPlatform.getInstance().startAccountHome(EvdavanPlatform.getInstance().getGameContext());
                break;
            case 1:
                EvdavanPlatform.getInstance().startAccountForum(EvdavanPlatform.getInstance().getGameContext());
                break;
            case 2:
                if (gameUrl != null) {
                    EvdavanPlatform.getInstance().getGameContext().startActivity(GameDataActivity.newIntent(EvdavanPlatform.getInstance().getGameContext(), gameUrl));
                } else {
                    // Reached only when the intent carried no URL extra, so the toast text ends in
                    // null.
                    ToastUtil.showToast(this, "游戏资料URL错误：Url = " + gameUrl);
                }
                break;
            case 3:
                EvdavanPlatform.getInstance().getGameContext().startActivity(MessageActivity.createIntentForComeFrom(EvdavanPlatform.getInstance().getGameContext(), 1));
                break;
            case 4:
//              注销当前用户
                EvdavanPlatform.getInstance().logoutAccount(getApplicationContext());
                // After logout, the login screen for the platform's login type is opened; each of
                // the three known types stops the service and returns, and any other type falls
                // through to the shared stopSelf below.
                switch (EvdavanPlatform.getInstance().getPlatformLoginType()) {
                    case 0:
                        StartAccountActivity.start(EvdavanPlatform.getInstance().getGameContext());
                        stopSelf();
                        return;
                    case 1:
                        LoginActivity.startEvdavanLogin(EvdavanPlatform.getInstance().getGameContext(), "LOCAL_LOGIN_FRAGMENT");
                        stopSelf();
                        return;
                    case 2:
                        LoginActivity.startTortatixLogin(EvdavanPlatform.getInstance().getGameContext(), "THIRD_LOGIN_FRAGMENT");
                        stopSelf();
                        return;
                }
                break;
            default:
                break;
        }
        // Every menu item ends either here or in one of the returns above, so each click removes
        // the ball.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AccountManager.getInstance().addRefreshListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(configReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            floatView.destroy();
        }
        unregisterReceiver(configReceiver);
        AccountManager.getInstance().removeRefreshListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands reuse the existing view, so their extras are ignored until the
        // service has been stopped.
        if (floatView == null) {
            floatView = new FloatView(getApplication(), (FloatView.Direction)intent.getSerializableExtra("DIRECTION"), intent.getFloatExtra("DIRECTION_Y", 0.2F), this);
            gameUrl = intent.getStringExtra("URL");
            onRefresh(); // 根据登录状态刷新悬浮球
            floatView.show();
        }
        // START_REDELIVER_INTENT makes the system resend the last intent if the process is killed,
        // so the view is rebuilt with the same extras.
        return START_REDELIVER_INTENT;
    }
}
