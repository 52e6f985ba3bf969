/*
 * Base for screens that offer login choices. setupListeners connects the three platform buttons to
 * loginWithPlatform, which opens LoginActivity for a result. checkAndLogin completes a sign-in: it
 * either sends the player through game activation first, or finishes the login at once and closes
 * the host activity.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * 登录方式选择
 *
 */
public abstract class LoginOptionsFragment extends BaseFragment {

    @ResourceId(name = "lib_sina_login", type = "id")
    protected TextView sinaLoginView;
    @ResourceId(name = "lib_qq_login", type = "id")
    protected TextView qqLoginView;
    @ResourceId(name = "lib_pwrd_login", type = "id")
    protected TextView pwrdLoginView;

    /**
     * All three annotated views must be set before this runs, because each one gets a listener
     * with no check.
     */
    protected final void setupListeners() {
        sinaLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loginWithPlatform((short) 2);
            }
        });

        qqLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loginWithPlatform((short) 1);
            }
        });

        pwrdLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loginWithPlatform((short) 3);
            }
        });
    }

    protected final void loginWithPlatform(short platform) {
        // Code 0 opens the local login screen and any other code opens the third-party one; the
        // buttons above pass 2, 1 and 3, so they always reach the third-party screen.
        if(platform == 0){
            LoginActivity.startForResult(mContext, "LOCAL_LOGIN_FRAGMENT", platform);
        }else{
            LoginActivity.startForResult(mContext, "THIRD_LOGIN_FRAGMENT", platform);
        }

    }

    protected final void checkAndLogin() {
        // 标记是否需要激活
        boolean needToActive = !mCorePlatform.getGameInfo(mContext).getActiveState();
        // Activation is started from the host activity with request code 11, so the login is then
        // completed in that activity's onActivityResult.
        if (needToActive) {            // 激活游戏
            Intent intent = new Intent(mContext, GameActivateActivity.class);
            getActivity().startActivityForResult(intent, 11);
        } else {            // 不需激活
            if (FloatWindowManager.getInstance().isConfigured()) {
                FloatWindowManager.getInstance().startFloatService(EvdavanPlatform.getInstance().getGameContext());
            }
            // Reports the login, completes it with finishLogin and onLoginSuccess, and then closes
            // the host activity.
            ReportManager.getInstance().report(mContext, "login");

            EvdavanPlatform.getInstance().finishLogin(mContext, 1);
            mCorePlatform.onLoginSuccess(mContext);
            getActivity().finish();
        }
    }

    /**
     * Expects the host to be a StartAccountActivity, whose finishActivity also tells the platform
     * that its UI is hidden.
     */
    @Override
    public void onBackPressed() {
        ((StartAccountActivity) mActivity).finishActivity();
    }
}
