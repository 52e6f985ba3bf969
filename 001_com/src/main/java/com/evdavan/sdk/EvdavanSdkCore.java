/*
 * Holds SDK-wide in-memory state in one instance: app identity, current account, forum account and
 * information, a key-to-Bundle cache, a tag set, platform type and the WeixinShareHelper. Several
 * getters load lazily and cache what they find. getCurrentAccount reads the database,
 * ensureAppInfo reads LocalDataManager, and getForumAccount reads the forum account store.
 * setCurrentAccount, logout, clearForumData and reset overwrite or drop these caches. Background
 * tasks fetch bind info and system-message sessions and feed the results to the held account,
 * AccountManager listeners and the message store. Only getCurrentAccount is synchronized; the
 * other fields have no locking.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.JsonParser;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.db.DatabaseConfig;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.tencent.WeixinShareHelper;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EvdavanSdkCore implements CoreInterface {
    private static final String TAG = EvdavanSdkCore.class.getSimpleName();
    /**
     * Eager singleton, so every caller shares the same account, tags and bundle cache.
     */
    private static final EvdavanSdkCore instance = new EvdavanSdkCore();
    private ForumInformation forumInformation;
    private Context appContext;
    private Account currentAccount;
    private ForumAccount forumAccount = null;
    private AppInfo appInfo;
    private String forumJsPath = "";
    private boolean enabled = true;
    /**
     * Keyed by screen tags such as MessageActivity.SYSTEM_MESSAGE_TAG; reset empties it.
     */
    private HashMap<String, Bundle> bundleCache = new HashMap<String, Bundle>();
    /**
     * Holds trimmed, non-blank strings only, as enforced by addTag.
     */
    private Set<String> tags = new HashSet<String>();
    private int platformType;
    private WeixinShareHelper tencentSdk;

    private EvdavanSdkCore() {
    }

    public static EvdavanSdkCore getInstance() {
        return instance;
    }

    /**
     * The intent sets no new-task flag, so callers pass an Activity context. The extras select the
     * third-party bind fragment and carry the bind type and share bundle.
     */
    public static void startBindActivity(Context context, short type,
                                         Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG",
                "WEBVIEW_BIND_THIRD_PARTY_FRAGMENT");
        intent.putExtra("extra_bind_type", type);
        intent.putExtra("extra_share_info", bundle);
        context.startActivity(intent);
    }

    /**
     * The platform-login flag is stored through setNewMessageState, the same value
     * isPlatformLoggedIn reads back. Refresh listeners then run on the calling thread.
     */
    public static void updatePlatformLogin(Context context, boolean isLogin) {
        LocalDataManager.getInstance().getMessageStore().setNewMessageState(context, isLogin);
        AccountManager.getInstance().notifyRefresh();
    }

    /**
     * Stored through setSystemNewMessageState, which isLoggedIn also checks.
     */
    public static void updatePlatformLogout(Context context, boolean isLogout) {
        LocalDataManager.getInstance().getMessageStore().setSystemNewMessageState(context,
                isLogout);
        AccountManager.getInstance().notifyRefresh();
    }

    public static String getSdkVersion() {
        return "2.0.0";
    }

    /**
     * StorageUtils.getCacheDir picks external storage when it is mounted, so the database location
     * depends on the mount state at the moment this runs.
     */
    public static void initDatabase(Context appContext) {
        CacheManager.init(appContext);
        DatabaseConfig.setDbName(StorageUtils.getCacheDir(appContext));
    }

    public static boolean isPlatformLoggedIn(Context context) {
        return LocalDataManager.getInstance().getMessageStore().getNewMessageState(context);
    }

    /**
     * True when either the platform flag or the system flag is set.
     */
    public static boolean isLoggedIn(Context context) {
        return isPlatformLoggedIn(context) ||
                LocalDataManager.getInstance().getMessageStore().getSystemNewMessageState(context);
    }

    /**
     * Returns null when context is null or no app info was ever saved.
     */
    public final AppInfo getAppInfo(Context context) {
        ensureAppInfo(context);
        return appInfo;
    }

    public final void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    /**
     * Keeps the application context, not the caller's, and reuses any existing AppInfo object. It
     * overwrites the three fields and saves them so ensureAppInfo can reload them later.
     */
    public final void initAppInfo(Context context, int appId, String appKey, int channelId) {
        appContext = context.getApplicationContext();
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        appInfo.setChannelId(channelId);
        LocalDataManager.getInstance();
        LocalDataManager.saveAppInfo(context, appInfo);
    }

    public final void loadPlatformData(Context context, OnCompleteListener callback) {
        // When the network check fails, no task runs and the callback is never invoked.
        if (NetworkChecker.getInstance(context).checkNetwork(false)) {
            new PlatformDataLoadTask(context,
                    getCurrentAccount(context), callback).execute();
        }
    }

    /**
     * The exit report runs first, while the account is still known. Nulling currentAccount last
     * makes the next getCurrentAccount re-read the database.
     */
    public final void logout(Context context, Account account) {
        ReportManager.getInstance().report(context, "exit", account);
        clearForumData(context);
        DatabaseManager.getInstance(context).setAccountLogout(account);
        currentAccount = null;
    }

    /**
     * Only the first call creates the helper; later calls with another appId are ignored.
     */
    public final void initTencent(Context context, String appId) {
        if (tencentSdk == null) {
            tencentSdk = new WeixinShareHelper(context, appId);
        }
    }

    /**
     * Does nothing, and never calls the listener, when there is no account, the nick fails
     * validateNick (which shows its own toast) or the network is unavailable.
     */
    public final void updateNickname(Context context, String newNick,
                                     EvdavanPlatform.OnAccountListener listener) {
        Account account = getCurrentAccount(context);
        if (account != null) {
            if (AccountManager.validateNick(context, newNick, account.getNick())) {
                if (NetworkChecker.getInstance(context).isAvailable()) {
                    new AccountManager.NickUpdateTask(context, newNick, account, listener).execute();
                }
            }
        }
    }

    /**
     * Stores the reference as given. getCurrentAccount hands out the result of Account.newAccount
     * instead of this field.
     */
    public final void setCurrentAccount(Account account) {
        this.currentAccount = account;
    }

    public final void setForumInformation(ForumInformation info) {
        this.forumInformation = info;
    }

    /**
     * Only the first session with a matching id gets the new last message. If no system-message
     * bundle is cached, nothing happens. The stored list must be an ArrayList for the cast on
     * write-back.
     */
    public final void updateSessionLastMessage(Session session) {
        Bundle bundle = getBundle(MessageActivity.SYSTEM_MESSAGE_TAG);
        if (bundle != null) {
            List<Session> list = bundle.getParcelableArrayList("sessionList");
            for (Session instance : list) {
                if (instance.getSessionId() == session.getSessionId()) {
                    instance.setLastMessage(session.getLastMessage());
                    break;
                }
            }
            // Writes the list back and re-caches the bundle under the same key.
            bundle.putParcelableArrayList("sessionList", (ArrayList<Session>) list);
            cacheBundle(MessageActivity.SYSTEM_MESSAGE_TAG, bundle);
        }
    }

    /**
     * The tag must not be null. For example, "  vip " is stored as "vip", and a blank tag is
     * ignored.
     */
    public final void addTag(String tag) {
        if (!TextUtils.isEmpty(tag.trim())) {
            tags.add(tag.trim());
        }
    }

    public final void cacheBundle(String key, Bundle bundle) {
        bundleCache.put(key, bundle);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null array is ignored; each element goes through addTag's trim and blank checks.
     */
    public final void addTags(String[] tags) {
        if (tags != null) {
            for (String tag : tags) {
                addTag(tag);
            }
        }
    }

    public final int getPlatformType() {
        return platformType;
    }

    public final int getAppId(Context context) {
        // Returns 0 when ensureAppInfo fails.
        return ensureAppInfo(context) ? appInfo.getAppId() : 0;
    }

    public final void uploadAvatar(Context context, String imagePath,
                                   EvdavanPlatform.OnAccountListener listener) {
        Account account = getCurrentAccount(context);
        if (account != null) {
            if (NetworkChecker.getInstance(context).isAvailable()) {
                new AccountManager.AvatarUploadTask(context, imagePath,
                        account, listener).execute();
            }
        }
    }

    /**
     * The tag is not trimmed here, so a tag added as " vip " is removed only by passing "vip".
     */
    public final void removeTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            tags.remove(tag);
        }
    }

    public final String getAppKey(Context context) {
        // Returns an empty string when ensureAppInfo fails.
        return ensureAppInfo(context) ? appInfo.getAppKey() : "";
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public final int getChannelId(Context context) {
        return ensureAppInfo(context) ? appInfo.getChannelId() : 0;
    }

    public final Bundle getBundle(String key) {
        return bundleCache.get(key);
    }

    public interface OnCompleteListener {
        public void onComplete();
    }

    public final String getForumJsPath() {
        return forumJsPath;
    }

    /**
     * True when app info is already in memory or loads from storage. Once it is in memory, storage
     * is not read again, so later saves by other code are not picked up. Returns false for a null
     * context or when nothing is stored.
     */
    public final boolean ensureAppInfo(Context context) {
        boolean result = false;
        if (context == null) {
            Logger.w(TAG, "context is null");
        } else {
            if (appInfo == null) {
                LocalDataManager.getInstance();
                appInfo = LocalDataManager.loadAppInfo(context);
            }
            if (appInfo != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The loaded value is cached. A null result is not remembered, so the store is read again on
     * the next call.
     */
    public final ForumAccount getForumAccount(Context context) {
        if (forumAccount == null) {
            forumAccount = LocalDataManager.getInstance().getForumAccountStore().loadForumAccount(context);
        }
        return forumAccount;
    }

    public final ForumInformation getForumInformation() {
        return forumInformation;
    }

    public final WeixinShareHelper getTencentSdk() {
        return tencentSdk;
    }

    /**
     * Returns 0 with no account, 1 for platforms 0 to 3, and 2 for platform -1. Any other platform
     * value falls through to 0, the same as having no account.
     */
    public final int getPlatformStatus(Context context) {
        Account account = getCurrentAccount(context);
        int loginStatus = 0;
        if (account != null) {
            // device-id accounts (platform -1) report 2, platform accounts report 1
            switch (account.getPlatform()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    loginStatus = 1;
                    break;
                case -1:
                    loginStatus = 2;
                    break;
            }
        } else {
            loginStatus = 0;
        }
        return loginStatus;
    }

    /**
     * Clears forum information, cached bundles and tags; the account, app info and forum account
     * are kept.
     */
    public final void reset() {
        forumInformation = null;
        bundleCache.clear();
        tags.clear();
    }

    /**
     * When memory holds no account, the database's current login is loaded; if that is also null,
     * the next call queries again. Callers get what Account.newAccount builds from the held field,
     * so changes to it must be passed back through setCurrentAccount.
     */
    public final synchronized Account getCurrentAccount(Context context) {
        if (currentAccount == null) {
            currentAccount = DatabaseManager.getInstance(context).getCurrentLoginAccount();
        }
        return Account.newAccount(currentAccount);
    }

    public final void loadBindInfo(Context context) {
        // Runs in the background with no callback; results arrive through AccountDataListeners.
        new BindInfoTask(context).execute();
    }

    // Names the screens use for the members above.
    public final Account getLoginAccount(Context context) { return getCurrentAccount(context); }
    /**
     * Despite its name, it returns the current account just like getLoginAccount.
     */
    public final Account getGameInfo(Context context) { return getCurrentAccount(context); }
    public final void onLoginSuccess(Context context) { loadBindInfo(context); }
    public final void completeLogin(Context context) { loadBindInfo(context); }
    public final void refreshAccount(Context context) { loadBindInfo(context); }
    public final void updateAccount(Account account) { setCurrentAccount(account); }

    /**
     * Applies only to an account with a positive user id. After logout, login type 0 opens the
     * start screen, 1 the local login fragment, 2 the third-party login fragment, and any other
     * value opens nothing. finishLogin is always told PLATFORM_LOGOUT (5).
     */
    public final void relogin(Context context) {
        Account account = getCurrentAccount(context);
        if (account != null && account.getUserId() > 0) {
            logout(context, account);
            switch (EvdavanPlatform.getInstance().getPlatformLoginType()) {
                case 0:
                    StartAccountActivity.start(context);
                    break;
                case 1:
                    LoginActivity.startEvdavanLogin(context,
                            "LOCAL_LOGIN_FRAGMENT");
                    break;
                case 2:
                    LoginActivity.startTortatixLogin(context,
                            "THIRD_LOGIN_FRAGMENT");
                    break;
                default:
                    break;
            }
            EvdavanPlatform.getInstance().finishLogin(context, ResponseCode.PLATFORM_LOGOUT);
        }
    }

    /**
     * Fetches the raw account JSON for the current account and parses it into bind info.
     */
    private final class BindInfoTask extends BaseTask {
        private Context context;

        public BindInfoTask(Context context) {
            super(context, "", false);
            this.context = context;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return JsonParser.parseBindInfo(new ApiClient(context).getAccountRaw(getCurrentAccount(context)));
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Routes the result straight into handleResult, cast to BaseResult.
            this.handleResult((BaseResult) result);
        }

        @Override
        protected final void handleResult(BaseResult result) {
            super.handleResult(result);
            // Writes to the held currentAccount field, not to a getCurrentAccount result, so later
            // reads see the bind info. Skipped when the user logged out meanwhile or the code is
            // not 0.
            if (currentAccount != null && result != null && result.getCode() == 0) {
                BindInfo info = (BindInfo) result;
                currentAccount.setBindInfo(info);
                AccountManager.getInstance().notifyAccountUpdated(currentAccount);
            }
        }
    }

    /**
     * Uses the account captured when loadPlatformData was called, even if the user switches
     * accounts before the task runs.
     */
    private final class PlatformDataLoadTask extends StandardResultTask {
        private Context context;
        private Account account;
        private OnCompleteListener callback;

        private PlatformDataLoadTask(Context context, Account account, OnCompleteListener callback) {
            super(context, "", false);
            this.context = context;
            this.account = account;
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(context);
            LocalDataManager.MessageStore messageStore = LocalDataManager.getInstance().getMessageStore();
            // Sends the latest stored message ids of kinds 2 and 1 for this account along with the
            // request.
            int sysMsgId = messageStore.getLatestSystemMessageId(context, 2, account);
            int systemId = messageStore.getLatestSystemMessageId(context, 1,
                    account);
            return client.getSystemSessions(account, sysMsgId, systemId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            // A null result skips both the merge and the callback, so the callback signals that
            // sessions were merged.
            if (result.getResult() != null) {
                List<SystemSession> sessions = (List<SystemSession>) result.getResult();
                LocalDataManager.getInstance().getMessageStore().mergeSystemSessions(context, account, sessions);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

    /**
     * Returns null when there is no account. When a forum account is already cached, it only sets
     * forumJsPath and returns an empty result. Otherwise it logs in to the forum, saves the
     * account and makes sure themedetail.js exists. It downloads a new script only when the server
     * flags an update with a file name different from the one last saved.
     */
    public final ForumBaseResult<ForumAccount> loadForumInfo(Context context) {
        ForumBaseResult<ForumAccount> result = new ForumBaseResult<ForumAccount>();
        Account account = getCurrentAccount(context);
        if (account == null) {
            result = null;
        } else {
            if (getForumAccount(context) == null) {
                result = new ApiClient(context).login();
                if (result.getCode() == 0) {
                    forumAccount = result.getContent();
                    LocalDataManager.getInstance().getForumAccountStore().saveForumAccount(context, forumAccount);
                    // This is the parent of the files directory, that is, the app's data
                    // directory, with a trailing separator.
                    String storeDir = context.getFilesDir().getParent() + File.separator;
                    forumJsPath = "file://" + storeDir + "themedetail.js";
                    Logger.d(TAG, "mForumJSPath = " + forumJsPath);
                    try {
                        File themedetail = new File(storeDir + "themedetail.js");
                        if (!themedetail.exists()) {
                            themedetail.createNewFile();
                        }
                    } catch (IOException e) {
                        Logger.e(TAG, "updateForumJavaScript " + e.getMessage());
                        // At this point the forum account is already saved, so only the script
                        // update is skipped.
                        return result;
                    }
                    if (forumAccount != null) {
                        if ((forumAccount.isUpdateJs())
                                && (!TextUtils.isEmpty(forumAccount.getJsUpdatePath()))) {
                            String latestJsUpdatePath = forumAccount.getJsUpdatePath();
                            LocalDataManager.getInstance().getForumAccountStore();
                            SharedPreferences preferences = context.getApplicationContext()
                                    .getSharedPreferences("forumJS", 0);
                            // The name is the text after the last slash. For example,
                            // ".../js/theme_v3.js" gives "theme_v3.js"; a path ending in "/" gives
                            // an empty name and no download.
                            String latestJsName = latestJsUpdatePath.substring(latestJsUpdatePath.lastIndexOf("/") + 1);
                            String savedJsName = preferences.getString("forumJsName", "");
                            // download the script only when its file name has changed
                            if (!TextUtils.isEmpty(latestJsName) && !latestJsName.equals(savedJsName)) {
                                ApiClient client = new ApiClient(context);
                                String forumJsString = client.fetchUrl(latestJsUpdatePath);
                                // An empty fetch leaves the old file and the saved name untouched,
                                // so the next forum login tries again.
                                if (!TextUtils.isEmpty(forumJsString)) {
                                    File jsFile = new File(storeDir + "themedetail.js");
                                    try {
                                        // FileWriter truncates, so the new script replaces the old
                                        // contents entirely.
                                        FileWriter writer = new FileWriter(jsFile);
                                        writer.write(forumJsString.toCharArray());
                                        writer.flush();
                                        writer.close();
                                        LocalDataManager.getInstance().getForumAccountStore();
                                        SharedPreferences jsPreferences = context.getApplicationContext()
                                                .getSharedPreferences("forumJS", 0);
                                        String jsName = latestJsUpdatePath.substring(latestJsUpdatePath.lastIndexOf("/") + 1);
                                        SharedPreferences.Editor editor = jsPreferences.edit();
                                        // The name is recorded only after the write succeeds, so a
                                        // failed write is retried on the next login.
                                        editor.putString("forumJsName", jsName);
                                        editor.commit();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The path is set without checking that the file exists.
                forumJsPath = "file://" + context.getFilesDir().getParent() + File.separator + "themedetail.js";
            }
        }
        return result;
    }

    /**
     * Clearing the store and nulling forumAccount makes the next loadForumInfo log in to the forum
     * again.
     */
    protected final void clearForumData(Context context) {
        LocalDataManager.getInstance().getForumAccountStore().clearForumAccount(context);
        forumAccount = null;
        reset();
    }
}
