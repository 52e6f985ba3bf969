/*
 * Acts as the one public entry point a host game or app calls. A single shared instance forwards
 * setup, login, account, payment, sharing and floating-window requests to the SDK core, the pay
 * manager and the SDK's screens, and reports outcomes back through the listener interfaces at the
 * end. The login, payment and account-screen methods check the app info that initAppInfo stores,
 * and stop with a toast or error code when it is missing. Login runs LoginTask in the background;
 * gotoLoginInterface turns its result code into either finishLogin or another account screen. Each
 * kind of listener is held in a single field, so a newer request replaces the earlier caller's
 * listener.
 */
package com.evdavan.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.pay.PayEntry;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.PayManagerBase;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.report.CrashHandler;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.ui.cooperation.CooperationActivity;
import com.evdavan.sdk.ui.cooperation.GiftGetManager;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.login.GameActivateActivity;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.login.TemporaryAccountTipsActivity;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

public class EvdavanPlatform implements CoreInterface, Proguard {
    private static final String TAG = "EvdavanPlatform";
    /**
     * These values are stored in mPlatformLoginType; gotoLoginInterface routes result codes 2 and
     * 3 to account screens only while the type is NORMAL_LOGIN, and otherwise only logs them.
     */
    public static final short NORMAL_LOGIN = 0;
    public static final short EVDAVAN_LOGIN_UNIQUE = 1;
    public static final short TORTATIX_LOGIN_UNIQUE = 2;
    /**
     * Eagerly created singleton, so the fields below hold per-process session state shared by
     * every caller of getInstance.
     */
    private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();
    private PayManagerBase mPayManager;
    /**
     * Set to NORMAL_LOGIN by the constructor and by both loginFor* methods, and to a UNIQUE value
     * by doEvdavanLogin or doTortatixLogin; only gotoLoginInterface reads it.
     */
    private short mPlatformLoginType;
    /**
     * Recorded only by the startFloatView overloads; initAppInfo and finishLogin start the float
     * service without updating it.
     */
    private Context mGameContext;

    /**
     * Remembers whether the last login came from loginForGame (true) or loginForApp (false), so
     * switchAccount repeats the same kind; getValidAccount resets it to false.
     */
    private boolean mIsGame;
    /**
     * True from LoginTask construction until its onPostExecute finishes, or until the user cancels
     * the auto-login dialog. While it is true the loginFor* methods ignore new calls, although
     * they still reset mPlatformLoginType first.
     */
    private boolean mIsLogining;
    private OnLoginListener mOnLoginListener;
    private OnValidAccountListener mOnValidAccountListener;
    private OnPayProcessListener mOnPayProcessListener;
    private OnShareListener mOnShareListener;

    private EvdavanPlatform() {
        this.mPlatformLoginType = NORMAL_LOGIN;
    }

    public static EvdavanPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Orientation is kept in the core's platform-type field; setScreenOrientation writes the same
     * value there and to the pay manager.
     */
    public int getScreenOrientation() {
        return EvdavanSdkCore.getInstance().getPlatformType();
    }

    /**
     * The full-screen flag is the core's enabled flag, which setFullScreen also mirrors to the pay
     * manager.
     */
    public boolean isFullScreen() {
        return EvdavanSdkCore.getInstance().isEnabled();
    }

    public void setOpenWifiPowerLock(Context context, boolean isOpen) {
        NetworkChecker.getInstance(context).setWifiLockEnabled(isOpen);
    }

    public short getPlatformLoginType() {
        return this.mPlatformLoginType;
    }

    /**
     * The account comes from the core; null means nobody is logged in, which most account, share
     * and payment methods here check before doing anything.
     */
    public Account getCurrentAccount(Context context) {
        return EvdavanSdkCore.getInstance().getCurrentAccount(context);
    }

    public Context getGameContext() {
        return this.mGameContext;
    }

    /**
     * Lazily obtains the pay manager the first time any method needs it, constructing a PayEntry
     * before calling PayManager.ensureConfig(), the same order initPayManager follows; later calls
     * reuse the cached field.
     */
    private PayManagerBase getPayManager() {
        if (mPayManager == null) {
            new PayEntry();
            mPayManager = PayManager.ensureConfig();
        }
        return mPayManager;
    }

    /**
     * Marks the login as EVDAVAN_LOGIN_UNIQUE and opens the login screen on its local-login
     * fragment; the listener stored here is the one finishLogin later notifies.
     */
    public void doEvdavanLogin(Context context, OnLoginListener onLoginListener) {
        this.mPlatformLoginType = EVDAVAN_LOGIN_UNIQUE;
        this.mOnLoginListener = onLoginListener;
        LoginActivity.startEvdavanLogin(context, "LOCAL_LOGIN_FRAGMENT");
    }

    public void doTortatixLogin(Context context, OnLoginListener onLoginListener) {
        this.mPlatformLoginType = TORTATIX_LOGIN_UNIQUE;
        this.mOnLoginListener = onLoginListener;
        LoginActivity.startTortatixLogin(context, "THIRD_LOGIN_FRAGMENT");
    }

    public int getLoginStatus(Context context) {
        return EvdavanSdkCore.getInstance().getPlatformStatus(context);
    }

    /**
     * Applies the side effects for a login result code, then forwards the code to the current
     * OnLoginListener. Code 1 registers the login with the network checker, starts the float
     * window, clears forum data and reloads platform data and gifts; 4 restarts the float window
     * only if an account is logged in; 5 stops it without forcing. Other codes, such as 2 from
     * missing setup or 3 from a cancelled auto-login, only reach the listener.
     */
    public void finishLogin(Context context, int code) {
        switch (code) {
            case 1:
                Logger.debug(TAG, "ResponseCode.PLATFORM_LOGIN_SUCCES");
                NetworkChecker.getInstance(context).onLogin();
                FloatWindowManager.getInstance().startFloatService(context);
                EvdavanSdkCore.getInstance().clearForumData(context);
                EvdavanSdkCore.getInstance().loadPlatformData(context, null);
                GiftGetManager.getInstance().checkAndFetch(context);
                break;
            case 4:
                Logger.debug(TAG, "ResponseCode.PLATFORM_HIDDEN");
                if (EvdavanSdkCore.getInstance().getCurrentAccount(context) != null) {
                    FloatWindowManager.getInstance().startFloatService(context);
                }
                break;
            case 5:
                Logger.debug(TAG, "ResponseCode.PLATFORM_LOGOUT");
                NetworkChecker.getInstance(context).onLogout();
                FloatWindowManager.getInstance().stop(context, false);
                break;
            default:
                Logger.debug(TAG, "Default");
                break;
        }

        if (mOnLoginListener != null) {
            mOnLoginListener.finishLoginProgress(code);
        } else {
            Logger.error(TAG, "OnLoginListener is null");
        }
    }

    /**
     * Reruns login as a non-auto login (LoginFlow.getAccountStatus instead of autoLogin) for the
     * same game or app kind as last time. It goes straight to login(), so the mIsLogining check is
     * skipped and the stored listener is kept.
     */
    public void switchAccount(Context context) {
        login(context, mIsGame, false);
    }

    /**
     * Does nothing when no account is logged in; otherwise logs out in the core and reports code
     * 5, which stops the float window and tells the login listener.
     */
    public void logoutAccount(Context context) {
        Account account = getCurrentAccount(context);
        if (account != null) {
            EvdavanSdkCore.getInstance().logout(context, account);
            finishLogin(context, 5);
        }
    }

    /**
     * Answers only through the listener: with null at once if setup is missing, otherwise after
     * ValidAccountTask has checked the stored account against the server.
     */
    public void getValidAccount(Context context, OnValidAccountListener validAccountListener) {
        mOnValidAccountListener = validAccountListener;

        if (!EvdavanSdkCore.getInstance().ensureAppInfo(context)) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            validAccount(null);
        } else {
            mIsGame = false;
            new ValidAccountTask(context).execute();
        }

    }

    /**
     * Reporting code 4 restarts the float window when someone is logged in; the pay manager's
     * onPayEnd callback calls this after a payment.
     */
    public void platformHidden(Context context) {
        Logger.info(TAG, "platformHidden");
        finishLogin(context, 4);
    }

    /**
     * A null context throws at once. Setup runs in order: core app info, pay configuration,
     * reporting with a start event and a flush of cached reports, crash handler, database, then
     * the float service. A channelId of zero or below only shows a toast; the value is still
     * passed on unchanged.
     */
    public void initAppInfo(Context context, int appId, String appKey, int channelId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (channelId <= 0) {
            ToastUtil.show(context, ResourceHelper.getString(context, "init_toast"));
        }

        EvdavanSdkCore.getInstance().initAppInfo(context, appId, appKey, channelId);
        initPayManager(context, appId, appKey, channelId);

        ReportManager.getInstance().init(context);
        ReportManager.getInstance().report(context, "start");
        ReportManager.getInstance().sendCachedReports(context);
        CrashHandler.getInstance().install(context);

        EvdavanSdkCore.getInstance().initDatabase(context);

        FloatWindowManager.getInstance().startFloatService(context);
    }

    /**
     * Builds the pay configuration from the same app id, key and channel given to the core, with
     * full screen always on. The state listener hides the float view without forcing when a
     * payment starts and calls platformHidden when it ends, so the float window returns after
     * payment.
     */
    private void initPayManager(Context context, int appId, String appKey, int channelId) {
        new PayEntry();
        EvdavanPayConfig config = new EvdavanPayConfig();
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setChannelId(channelId);
        config.setFullScreen(true);
        getPayManager().setConfig(config);
        ((PayManager) getPayManager()).setPayStateListener(new PayManager.PayStateListener() {
            @Override
            public final void onPayStart() {
                stopFloatView(context, false);
            }

            @Override
            public final void onPayEnd() {
                platformHidden(context);
            }
        });
    }

    /**
     * Keeps the core and the pay manager in agreement on orientation; getScreenOrientation reads
     * it back from the core.
     */
    public void setScreenOrientation(int screenOrientation) {
        EvdavanSdkCore.getInstance().setPlatformType(screenOrientation);

        getPayManager().setScreenOrientation(screenOrientation);
    }

    public void setFullScreen(boolean isFullScreen) {
        EvdavanSdkCore.getInstance().setEnabled(isFullScreen);

        getPayManager().setFullScreen(isFullScreen);
    }

    /**
     * Defaults to auto-login.
     */
    public void loginForGame(Context context, final OnLoginListener loginListener) {
        loginForGame(context, loginListener, true);
    }

    /**
     * Starts a game login unless one is already running. With isAutoLogin true, LoginTask shows a
     * cancellable loading dialog and calls LoginFlow.autoLogin; with false it asks for the account
     * status instead. Missing setup reports code 2 to the listener without starting any network
     * work.
     */
    public void loginForGame(Context context, final OnLoginListener loginListener, boolean isAutoLogin) {
        mPlatformLoginType = NORMAL_LOGIN;
        if (!this.mIsLogining) {
            this.mOnLoginListener = loginListener;

            if (!EvdavanSdkCore.getInstance().ensureAppInfo(context)) {
                Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
                finishLogin(context, 2);
            } else {
                login(context, true, isAutoLogin);
            }
        }
    }

    public void loginForApp(Context context, OnLoginListener loginListener) {
        loginForApp(context, loginListener, true);
    }

    /**
     * Same as loginForGame, except that it records mIsGame as false, which switchAccount later
     * reuses.
     */
    public void loginForApp(Context context, OnLoginListener loginListener, boolean isAutoLogin) {
        mPlatformLoginType = NORMAL_LOGIN;
        if (!this.mIsLogining) {
            this.mOnLoginListener = loginListener;

            if (!EvdavanSdkCore.getInstance().ensureAppInfo(context)) {
                Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
                finishLogin(context, 2);
            } else {
                login(context, false, isAutoLogin);
            }
        }
    }

    /**
     * Opens the home screen on the account tab; startAccountForum and startCustomerForum open the
     * community tab instead and differ only in the forum_show_type extra.
     */
    public void startAccountHome(Context context) {
        startAccount(context, "ACCOUNT_FRAGMENT", "forum_show_normal");
    }

    public void startAccountForum(Context context) {
        startAccount(context, "COMMUNITY_FRAGMENT", "forum_show_normal");
    }

    public void startCustomerForum(Context context) {
        startAccount(context, "COMMUNITY_FRAGMENT", "forum_show_customer");
    }

    public void changeAccountNickname(Context context, String newNickname, OnAccountListener onAccountListener) {
        EvdavanSdkCore.getInstance().updateNickname(context, newNickname, onAccountListener);
    }

    public void changeAccountHeadPhoto(Context context, String localPhotoFilePath, OnAccountListener onAccountListener) {
        EvdavanSdkCore.getInstance().uploadAvatar(context, localPhotoFilePath, onAccountListener);
    }

    /**
     * Shared by the three screen launchers. It needs a logged-in account and then app info; each
     * failure shows its own toast and stops. After starting the screen it asks the core to reload
     * platform data.
     */
    private void startAccount(Context context, String tag, String forumShowType) {
        if (getCurrentAccount(context) == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!EvdavanSdkCore.getInstance().ensureAppInfo(context)) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = HomeTabActivity.createIntent(context, tag);
        intent.putExtra("forum_show_type", forumShowType);
        context.startActivity(intent);

        EvdavanSdkCore.getInstance().loadPlatformData(context, null);
    }

    /**
     * The type selects the third party to bind; the share methods here pass 0 when QQ is not bound
     * and 2 when Sina Weibo is not bound.
     */
    public void bindThirdParty(Context context, short type) {
        EvdavanSdkCore.getInstance().startBindActivity(context, type, null);
    }

    /**
     * Shares a web page to a Weixin friend; shareToWeixinCommunity differs only in the type it
     * passes.
     */
    public void shareToWeixinFriend(Context context, String shareUrl, String title, String content, String iconUrl) {
        shareToWeixin(context, (short) 0, shareUrl, title, content, iconUrl);
    }

    public void shareToWeixinCommunity(Context context, String shareUrl, String title, String content, String iconUrl) {
        shareToWeixin(context, (short) 1, shareUrl, title, content, iconUrl);
    }

    // type 0 shares to a friend, type 1 to the community
    private void shareToWeixin(Context context, short type, String url, String title, String digest, String iconUrl) {
        if (!EvdavanSdkCore.getInstance().getTencentSdk().isWeixinInstalled()) {
            Toast.makeText(context, ResourceHelper.getString(context, "EvdavanPlatform_1"), Toast.LENGTH_LONG).show();
            return;
        }
        // Without network the share is dropped. Type 0 passes true and type 1 passes false as the
        // last shareWebpage argument; any other type does nothing.
        if (NetworkChecker.getInstance(context).checkNetwork()) {
            switch (type) {
                case 0:
                    EvdavanSdkCore.getInstance().getTencentSdk().shareWebpage(url, title, digest, iconUrl, true);
                    break;
                case 1:
                    EvdavanSdkCore.getInstance().getTencentSdk().shareWebpage(url, title, digest, iconUrl, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Needs a logged-in account with bind info. A QQ-bound account with network posts the content
     * and picture as a comment through ShareToQqTask; an unbound account goes to the QQ bind
     * screen with no share bundle, unlike shareToQQWeibo.
     */
    public void shareWithQQ(Context context, String content, String picPath) {
        Account account = getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }
        if (account.getBindInfo() == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
            return;
        }
        if (account.getBindInfo().isQQBind()) {
            if (NetworkChecker.getInstance(context).checkNetwork()) {
                new ShareToQqTask(context, content, picPath).execute();
            }
        } else {
            bindThirdParty(context, (short) 0);
        }
    }

    final class ShareToQqTask extends AsyncTask<String, Void, BaseResult> {
        private Context context;
        private String content;
        private String picPath;

        public ShareToQqTask(Context context, String content, String picPath) {
            this.context = context;
            this.content = content;
            this.picPath = picPath;
        }

        @Override
        protected final BaseResult doInBackground(String... params) {
            ApiClient api = new ApiClient(context);

            final Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            return api.postComment(account, content, picPath);

        }

        @Override
        protected final void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult);
        }
    }

    /**
     * The single exit for getValidAccount results; without a listener the result is only logged.
     */
    private void validAccount(Account account) {
        if (mOnValidAccountListener != null) {
            mOnValidAccountListener.onValidAccount(account);
        } else {
            Logger.error(TAG, "OnValidAccountListener is null");
        }
    }

    /**
     * Opens the cooperation screen on its traffic-packet charge fragment.
     */
    public void chargeTrafficPacket(Context context) {
        Intent intent = CooperationActivity.createIntent(context, "UNICOM_TRAFFIC_PACKET_CHARGE_FRAGMENT");
        context.startActivity(intent);
    }

    /**
     * Requires a logged-in account, app info and a non-null order; any missing one stops with an
     * error log, and only a missing account also shows a toast. The listener is stored only after
     * these checks pass, so a rejected call keeps the earlier listener and calls none. The pay
     * manager gets the user id and token; its logout signal makes the core log in again, and its
     * result code goes to finishPay. Platform data is reloaded right after pay() returns.
     */
    public void payment(EvdavanOrder order, Context context, OnPayProcessListener onPayProcessListener) {
        Account account = getCurrentAccount(context);

        if (account == null || EvdavanSdkCore.getInstance().getAppInfo(context) == null || order == null) {
            if (account == null) {
                Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            }
            Logger.error(TAG, "not login or no AppInfo or no EvdavanOrder");
            return;
        }
        mOnPayProcessListener = onPayProcessListener;
        getPayManager().pay(context, order, account.getUserId(), account.getToken(), new PayManagerBase.LogoutCallback() {
            @Override
            public void onLogout() {
                EvdavanSdkCore.getInstance().relogin(context);
            }
        }, new PayManagerBase.PayResultCallback() {
            @Override
            public void onResult(int resultCode) {
                finishPay(resultCode);
            }
        });

        EvdavanSdkCore.getInstance().loadPlatformData(context, null);
    }

    /**
     * Forwards the pay result to the listener saved by payment; without one the code is only
     * logged.
     */
    private void finishPay(int resultCode) {
        if (mOnPayProcessListener != null) {
            mOnPayProcessListener.finishPayProcess(resultCode);
        } else {
            Logger.error(TAG, "OnPayProcessListener is null");
        }
    }

    /**
     * Stores the share listener for finishShare and then takes the same path as the overload
     * without a listener, which keeps whatever listener was stored before.
     */
    public void shareToQQWeibo(Context context, String content, String localPicPath, OnShareListener onShareListener) {
        mOnShareListener = onShareListener;
        shareToQQWeibo(context, content, localPicPath);
    }

    /**
     * Needs a logged-in account with bind info. If QQ is not bound, the content and picture path
     * go into a bundle for the bind screen (type 0) instead of the share screen opening; otherwise
     * the QQ Weibo share fragment opens with the same two extras.
     */
    public void shareToQQWeibo(Context context, String content, String localPicPath) {
        Account currentAccount = getCurrentAccount(context);
        if (currentAccount == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }
        if (currentAccount.getBindInfo() == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!currentAccount.getBindInfo().isQQBind()) {
            final Bundle bundle = new Bundle();
            bundle.putString("share_content", content);
            bundle.putString("share_pic_path", localPicPath);
            EvdavanSdkCore.getInstance().startBindActivity(context, (short) 0, bundle);
            return;
        }

        Intent intent = ShareActivity.createIntent(context, ShareActivity.qqWeiboFragmentTag);
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_path", localPicPath);
        context.startActivity(intent);
    }

    public void shareToSinaWeibo(Context context, String content, String localPicturePath, OnShareListener onShareListener) {
        mOnShareListener = onShareListener;
        shareToSinaWeibo(context, content, localPicturePath);
    }

    /**
     * Same flow as shareToQQWeibo, except that it checks the Sina binding, uses bind type 2 and
     * opens SHARE_TO_WEIBO_FRAGMENT.
     */
    public void shareToSinaWeibo(Context context, String content, String localPicturePath) {
        Account currentAccount = getCurrentAccount(context);
        if (currentAccount == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }
        if (currentAccount.getBindInfo() == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!currentAccount.getBindInfo().isSinaBind()) {
            Bundle bundle = new Bundle();
            bundle.putString("share_content", content);
            bundle.putString("share_pic_path", localPicturePath);
            EvdavanSdkCore.getInstance().startBindActivity(context, (short) 2, bundle);
            return;
        }
        Intent intent = ShareActivity.createIntent(context, "SHARE_TO_WEIBO_FRAGMENT");
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_path", localPicturePath);
        context.startActivity(intent);
    }

    public void openPickerToShare(Context context, String title, String shareUrl, String content, String pictureLinkUrl, String localPicturePath, OnShareListener onShareListener) {
        mOnShareListener = onShareListener;
        openPickerToShare(context, title, shareUrl, content, pictureLinkUrl, localPicturePath);
    }

    /**
     * Passes all five share fields to the method-picker fragment without checking login or
     * binding. FLAG_ACTIVITY_SINGLE_TOP lets a share screen already on top receive the new intent
     * instead of stacking a second copy.
     */
    public void openPickerToShare(Context context, String title, String shareUrl, String content, String pictureLinkUrl, String localPicturePath) {
        Intent intent = ShareActivity.createIntent(context, "SHARE_METHOD_PICKER_FRAGMENT");
        intent.putExtra("share_title", title);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_url", pictureLinkUrl);
        intent.putExtra("share_pic_path", localPicturePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Called with a share result; if no listener was ever stored, the code is dropped without a
     * log.
     */
    public void finishShare(int code) {
        if (mOnShareListener != null) {
            mOnShareListener.onShareCallBack(code);
        }
    }

    /**
     * A null context logs an error and no account does nothing. Otherwise it shows the welcome
     * popup for any logged-in account; only for an account whose platform is -1 does it also run a
     * server check that may open the temporary-account tips screen.
     */
    public void checkGuestAccount(Context context) {
        if (context == null) {
            Logger.error(TAG, "context is null");
            return;
        }

        Account account = getCurrentAccount(context);
        if (account == null) {
            return;
        }

        showDialog(context, account);

        if (account.getPlatform() == -1) {
            new GuestAccountCheckTask(context, account).execute();
        }
    }

    /**
     * Builds a bottom-centred welcome popup that shows the nickname and closes itself after five
     * seconds; touching outside it or pressing back also closes it.
     */
    private void showDialog(Context context, Account account) {
        String accountNickname = account.getNick();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceHelper.getResourceId(context, "lib_welcome_toast", "layout"), null);
        Resources mRes = context.getResources();

        TextView msgView = (TextView) view.findViewById(mRes.getIdentifier("lib_welcome", "id", context.getPackageName()));
        // Concatenating with an empty string turns a null nickname into the text null rather than
        // passing null.
        msgView.setText("" + accountNickname);

        final Dialog dialog = new Dialog(context, ResourceHelper.getResourceId(context, "LibLoadingDialogWithoutDim", "style"));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The margin is a fraction of the screen height: 20dp of it.
        params.verticalMargin = DensityUtil.dip2px(context, 20) / (float) context.getResources().getDisplayMetrics().heightPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Landscape uses a fixed 380dp width. Portrait caps it at the screen width: if dip2px
        // gives 1140px for 380dp, a 1080px-wide screen gets 1080px.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = DensityUtil.dip2px(context, 380);
        } else {
            params.width = Math.min(dm.widthPixels, DensityUtil.dip2px(context, 380));
        }
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the main thread. After 5000 ms the dialog is dismissed if it is still
        // showing, and any exception from dismiss is swallowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if ((dialog != null) && (dialog.isShowing())) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }, 5000L);
    }

    /**
     * Switches both the SDK logger and the pay manager's logging, creating the pay manager if it
     * does not exist yet.
     */
    public void setDebugMode(boolean useDebugLog) {
        Logger.setDebug(useDebugLog);
        getPayManager().setDebugLog(useDebugLog);
    }

    /**
     * Registers the Weixin app id with the core's Tencent helper, which shareToWeixin later uses.
     */
    public void initWeixin(Context context, String appId) {
        EvdavanSdkCore.getInstance().initTencent(context, appId);
    }

    /**
     * Passes the four values to the pay manager returned by ensureConfig, not through the cached
     * mPayManager.
     */
    public void initUnicomPayParams(String softCode, String keys, String company, String gameName) {
        PayManager.ensureConfig().setPayParams(softCode, keys, company, gameName);
    }

    /**
     * Both overloads remember the context as the game context; this one starts the float service
     * as configured, while the other passes a direction, vertical value and url to the manager.
     */
    public void startFloatView(Context context) {
        mGameContext = context;
        FloatWindowManager.getInstance().startFloatService(context);
    }

    public void startFloatView(Context context, FloatView.Direction direction, float directionY, String url) {
        mGameContext = context;
        FloatWindowManager.getInstance().start(context, direction, directionY, url);
    }

    /**
     * forceStop is passed through; the payment-start callback passes false.
     */
    public void stopFloatView(Context context, boolean forceStop) {
        FloatWindowManager.getInstance().stop(context, forceStop);
    }

    /**
     * Routes a LoginTask result. Code 1 with an active account reports the login, calls
     * finishLogin(1) and loads bind info; an inactive account instead opens the activation screen
     * with isAutoLogin true. Other codes act only under NORMAL_LOGIN: 2 opens account selection, 3
     * opens the start-account screen, and anything else is logged. Under the UNIQUE types other
     * codes are only logged, and no listener is called from here.
     */
    private void gotoLoginInterface(Context context, int responseCode) {
        if (responseCode == 1) {
            Logger.debug("TAG", "Constant.LOGIN_SUCCESS");
            Account currentAccount = getCurrentAccount(context);
            if (currentAccount.getActiveState()) {
                ReportManager.getInstance().report(context, "login");
                finishLogin(context, 1);

                EvdavanSdkCore.getInstance().loadBindInfo(context);
            } else {
                Intent intent = new Intent(context, GameActivateActivity.class);
                intent.putExtra("isAutoLogin", true);
                context.startActivity(intent);
            }
        } else {
            short platformLoginType = getInstance().getPlatformLoginType();
            switch (platformLoginType) {
                case NORMAL_LOGIN:
                    switch (responseCode) {
                        case 2:
                            Logger.debug("TAG", "Constant.LOGIN_SUCCESS");
                            StartAccountActivity.startWithTag(context, "SELECT_ACCOUNT_FRAGMENT");
                            break;
                        case 3:
                            Logger.debug("TAG", "Constant.LOGIN_SUCCESS");
                            StartAccountActivity.startWithTag(context, "START_ACCOUNT_FRAGMENT");
                            break;
                        default:
                            Logger.error("TAG", "EvdavanPlatform.NORMAL_LOGIN.default");
                            break;
                    }
                    break;
                default:
                    Logger.error("TAG", "platformLoginType.default platformLoginType = " + platformLoginType);
                    break;
            }
        }
    }

    /**
     * Without network no task starts, so mIsLogining stays false and no listener is called from
     * here.
     */
    private void login(Context context, boolean isGame, boolean autoLogin) {
        mIsGame = isGame;
        if (NetworkChecker.getInstance(context).checkNetwork()) {
            new LoginTask(context, autoLogin).execute();
        }
    }

    /**
     * Checks the locally stored login account against the server. An account with a token and
     * server status 0 becomes the current account and yields 1. Any other status except 10010
     * clears its token, and a missing account or empty token yields 0 without any request.
     */
    private final class ValidAccountTask extends AsyncTask<Integer, Integer, Short> {
        private Context context;

        public ValidAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            Account bestMatchAccount = DatabaseManager.getInstance(context).getCurrentLoginAccount();

            ApiClient api = new ApiClient(context);
            if ((bestMatchAccount != null) && (!AccountTypeUtil.isEmpty(bestMatchAccount.getToken()))) {
                int statusCode = api.getAccountStatus(bestMatchAccount);
                if (statusCode == 0) {
                    EvdavanSdkCore.getInstance().setCurrentAccount(bestMatchAccount);
                    return (short) 1;
                }

                // a network failure keeps the stored token
                if (statusCode != 10010) {
                    AccountManager.getInstance().clearToken(context, bestMatchAccount);
                }
            }
            return (short) 0;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);

            // Result 1 reads back the current account that doInBackground set; every other result
            // reports null.
            switch (result) {
                case 1:
                    validAccount(getCurrentAccount(context));
                    break;
                default:
                    validAccount(null);
                    break;
            }
        }
    }

    /**
     * Runs one login attempt. Its constructor sets mIsLogining, so the flag is already on when the
     * task is created, before execute runs.
     */
    private final class LoginTask extends AsyncTask<Object, Object, Short> {
        private Dialog dialog;
        private Context context;
        private boolean isAutoLogin;

        public LoginTask(Context context, boolean autoLogin) {
            this.context = context;
            this.isAutoLogin = autoLogin;
            mIsLogining = true;
        }

        @Override
        protected final Short doInBackground(Object... params) {
            if (isAutoLogin) {
                return LoginFlow.getInstance().autoLogin(context);
            }
            return LoginFlow.getInstance().getAccountStatus(context);
        }

        @Override
        protected final void onPostExecute(Short resultCode) {
            super.onPostExecute(resultCode);
            // The dialog exists only for auto-login. mIsLogining is cleared only after
            // gotoLoginInterface, so listener callbacks made while routing still see a login in
            // progress.
            if ((isAutoLogin) && (dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
            gotoLoginInterface(context, resultCode);
            mIsLogining = false;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // Only auto-login shows the loading dialog. Tapping it dismisses it and cancels the
            // task, so AsyncTask skips onPostExecute; the handler therefore clears mIsLogining
            // itself and reports code 3.
            if (isAutoLogin) {
                if (dialog == null) {
                    dialog = DialogUtil.createLoadingDialog(context, "正在自动登录...", new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            dialog.dismiss();
                            cancel(true);
                            mIsLogining = false;
                            finishLogin(context, 3);
                        }
                    });
                }
                if ((dialog != null) && (!dialog.isShowing())) {
                    dialog.show();
                } // 显示
            }
        }
    }

    /**
     * Keeps the account captured when checkGuestAccount ran, not the account current when the
     * check finishes; a true isSignedIn result opens the temporary-account tips screen.
     */
    private final class GuestAccountCheckTask extends AsyncTask<Object, Object, Boolean> {
        private Context context;
        private Account account;

        public GuestAccountCheckTask(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return new ApiClient(context).isSignedIn(account);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Intent intent = new Intent(context, TemporaryAccountTipsActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Receives every code passed to finishLogin: 1, 4 and 5 apply side effects first, 2 means
     * setup was missing, and 3 means the auto-login dialog was cancelled.
     */
    public interface OnLoginListener {
        public void finishLoginProgress(int responseCode);
    }

    /**
     * Called with the verified account, or with null when setup is missing or no stored account
     * passed the server check.
     */
    public interface OnValidAccountListener {
        public void onValidAccount(Account account);
    }

    /**
     * Receives the result code the pay manager returns through finishPay.
     */
    public interface OnPayProcessListener {
        public void finishPayProcess(int responseCode);
    }

    /**
     * Receives the code passed to finishShare, and only if a listener-taking share overload was
     * called earlier.
     */
    public interface OnShareListener {
        public void onShareCallBack(int responseCode);
    }

    /**
     * The listener is passed through to the core's nickname and avatar updates, which supply the
     * codes.
     */
    public interface OnAccountListener {
        public void onCallBack(int responseCode);
    }
}
