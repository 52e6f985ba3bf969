/*
 * Runs one login or third-party binding step inside a single activity, choosing the fragment from
 * a tag carried by the launching intent. Each static starter builds its intent through
 * createIntent and adds extras such as an account name, an action type or a unique-screen flag.
 * parseIntent copies only the extras that matter for the chosen tag into fragmentArgs, and
 * showInitialFragment hands that bundle to the fragment. The platform value also sets the enter
 * and exit animations, and the unique-screen flags change how results from child screens are
 * handled.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.setting.BindThirdPartyFragment;

/**
 * 登录流程
 *
 */
public class LoginActivity extends BaseActivity {

    private String fragmentTag;
    private short platform;
    /**
     * Used when the intent has no platform extra, so a missing value counts as non-zero and gets
     * the slide animation.
     */
    private short defaultPlatform = -1;
    private Bundle fragmentArgs = new Bundle(); // 参数
    /**
     * Set only by startTortatixLogin, which opens with platform 3.
     */
    private boolean tortatixLoginUnique; // 是否唯一界面
    /**
     * Set only by startEvdavanLogin, which opens with platform 0.
     */
    private boolean evdavanLoginUnique; // 是否唯一界面

    /**
     * Clears every activity on the ActivityStack first, so this screen becomes the only one, and
     * launches with startActivity rather than asking for a result.
     */
    public static void startTortatixLogin(Context context, String fragmentTag) {
        ActivityStack.getInstance().finishAll();
        Intent intent = createIntent(context, fragmentTag, (short) 3);
        intent.putExtra("isTortatixLoginUnique", true);
        context.startActivity(intent);
    }

    /**
     * Request code 1 is the code StartAccountActivity.onActivityResult treats as a finished login;
     * the context must be an Activity because of the cast.
     */
    public static void startForResult(Context context, String fragmentTag, short platform) {
        Intent intent = createIntent(context, fragmentTag, platform);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    public static void startWithAccount(Context context, String fragmentTag, short platform, String accountName) {
        Intent intent = createIntent(context, fragmentTag, platform);
        intent.putExtra("account", accountName);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    public static void startEvdavanLogin(Context context, String fragmentTag) {
        ActivityStack.getInstance().finishAll();
        Intent intent = createIntent(context, fragmentTag, (short) 0);
        intent.putExtra("isEvdavanLoginUnique", true);
        context.startActivity(intent);
    }

    /**
     * Launches with request code 3 and action_type "account_type_complete", which parseIntent
     * forwards to the login fragments.
     */
    public static void startAccountTypeComplete(Context context, String fragmentTag, short platform) {
        Intent intent = createIntent(context, fragmentTag, platform);
        intent.putExtra("action_type", "account_type_complete");
        ((Activity) context).startActivityForResult(intent, 3);
    }

    private static Intent createIntent(Context context, String fragmentTag, short platform) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);
        intent.putExtra("platform", platform);
        return intent;
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String fragmentTag) {
        Class fragmentClass = null;
        if ("LOCAL_LOGIN_FRAGMENT".equals(fragmentTag)) {
            fragmentClass = LocalLoginFragment.class;
        }
        if ("THIRD_LOGIN_FRAGMENT".equals(fragmentTag)) {
            fragmentClass = ThirdLoginFragment.class;
        }
        if ("WEBVIEW_BIND_THIRD_PARTY_FRAGMENT".equals(fragmentTag)) {
            fragmentClass = BindThirdPartyFragment.class;
        }
        return fragmentClass;
    }

    @Override
    protected final void showInitialFragment() {
        showFragment(fragmentTag, fragmentArgs);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
        platform = intent.getShortExtra("platform", defaultPlatform);
        tortatixLoginUnique = intent.getBooleanExtra("isTortatixLoginUnique", false);
        evdavanLoginUnique = intent.getBooleanExtra("isEvdavanLoginUnique", false);

        // Both login fragments get platform, account and action_type; a string extra that is
        // absent is stored as null.
        if ("LOCAL_LOGIN_FRAGMENT".equals(fragmentTag)
                || "THIRD_LOGIN_FRAGMENT".equals(fragmentTag)) {
            fragmentArgs.putShort("platform", platform);
            fragmentArgs.putString("account", intent.getStringExtra("account"));
            fragmentArgs.putString("action_type", intent.getStringExtra("action_type"));
        }
        if ("THIRD_LOGIN_FRAGMENT".equals(fragmentTag)) {
            fragmentArgs.putBoolean("isTortatixLoginUnique", tortatixLoginUnique);
        }
        if ("LOCAL_LOGIN_FRAGMENT".equals(fragmentTag)) {
            fragmentArgs.putBoolean("isEvdavanLoginUnique", evdavanLoginUnique);
        }
        // The bind screen uses type 2 when extra_bind_type is absent.
        if ("WEBVIEW_BIND_THIRD_PARTY_FRAGMENT".equals(fragmentTag)) {
            fragmentArgs.putShort("extra_bind_type", intent.getShortExtra("extra_bind_type", (short) 2));
            fragmentArgs.putParcelable("extra_share_info", intent.getParcelableExtra("extra_share_info"));
        }

        // Any platform other than 0, including the default -1, gets the slide-up enter animation;
        // animateExit applies the matching slide-down on finish.
        if (platform != 0) {
            int id = getResourceId("lib_slide_up_in", "anim");
            setTransitionAnimation(id);
        }
    }

    public final void animateExit(Short platformType) {
        if (platformType.shortValue() != 0) {
            int id = getResourceId("lib_slide_down_out", "anim");
            setTransitionAnimation(id);
        }
    }

    @Override
    public final void finishActivity() {
        super.finishActivity();
        // Uses the platform parsed from the intent, so a screen opened with platform 0 closes
        // without the slide-down.
        animateExit(Short.valueOf(platform));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In unique-screen mode only an OK result matters: the activity closes, and if the result
        // came from RegisterActivity (code 2) or GameActivateActivity (code 11), the login is
        // completed with finishLogin. Results that are not OK do nothing in this mode and never
        // reach super.
        if (tortatixLoginUnique || evdavanLoginUnique) {
            // 唯一界面登录,登录成功需要关闭界面
            if (resultCode == Activity.RESULT_OK) {
                finishActivity();
                if (requestCode == 2
                        || requestCode == 11) {
                    EvdavanPlatform.getInstance().finishLogin(mContext, 1);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only fragmentTag is saved and restored by this pair of methods; platform, the unique
        // flags and fragmentArgs are not part of the saved state.
        fragmentTag = savedInstanceState.getString("fragmentTag");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragmentTag", fragmentTag);
    }
}
