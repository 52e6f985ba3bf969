/*
 * Keeps process-wide registries of listeners for account-data changes and refresh events, plus
 * static helpers that keep the current account in EvdavanSdkCore and the database in step.
 * setCurrentAccount is the common path: it flags the account as the current login, installs it in
 * the core, then persists it. NickUpdateTask and AvatarUploadTask each send one server call, and
 * on success write the new value to the database, the Account object and the core. They then push
 * the account to every AccountDataListener and report a ResponseCode to the caller's listener. The
 * listener lists are plain ArrayLists with no locking.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AvatarUploadResult;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class AccountManager {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final AccountManager instance = new AccountManager();

    /**
     * Each listener appears at most once, because the add methods check contains first, and
     * listeners are called in registration order.
     */
    private List<AccountDataListener> accountListeners = new ArrayList<AccountDataListener>();
    private List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * A null listener is ignored. Registering the same listener again, as judged by equals, leaves
     * the list unchanged.
     */
    public final void addAccountListener(AccountDataListener listener) {
        if (listener != null) {
            if (!accountListeners.contains(listener)) {
                accountListeners.add(listener);
            }
        }
    }

    public final void addRefreshListener(RefreshListener listener) {
        if (listener != null) {
            if (!refreshListeners.contains(listener)) {
                refreshListeners.add(listener);
            }
        }
    }

    /**
     * Every registered listener receives the same Account object, one after another on the calling
     * thread. A listener must not add or remove listeners from inside the callback, or the list
     * iterator throws ConcurrentModificationException.
     */
    public final void notifyAccountUpdated(Account data) {
        for (AccountDataListener listener : accountListeners) {
            listener.onAccountDataUpdate(data);
        }
    }

    public final void notifyRefresh() {
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    /**
     * Does nothing for null or for a listener that was never added.
     */
    public final void removeAccountListener(AccountDataListener listener) {
        if (listener != null) {
            if (accountListeners.contains(listener)) {
                accountListeners.remove(listener);
            }
        }
    }

    public final void removeRefreshListener(RefreshListener listener) {
        if (listener != null) {
            if (refreshListeners.contains(listener)) {
                refreshListeners.remove(listener);
            }
        }
    }

    public interface AccountDataListener {
        public void onAccountDataUpdate(Account data);
    }

    public interface RefreshListener {
        public void onRefresh();
    }

    /**
     * Reads from the database, not from the account held in memory by EvdavanSdkCore.
     */
    public static Account getLoginAccount(Context context) {
        return DatabaseManager.getInstance(context).getLastLoginAccount();
    }

    /**
     * Mutates the passed account, which must not be null. The core is updated before the database
     * save, so in-memory readers see the account even if the save fails.
     */
    public static void setCurrentAccount(Context context, Account mAccount) {
        mAccount.setIsCurrentLoginAccount((short) 1);
        EvdavanSdkCore.getInstance().setCurrentAccount(mAccount);
        DatabaseManager.getInstance(context).saveAccount(mAccount);
    }

    public static void saveAccount(Context context, Account account) {
        setCurrentAccount(context, account);
    }

    /**
     * Returns true only when newNick is not empty, differs from oldNick, and encodes to 4 to 16
     * bytes in GBK; every other case shows a toast and returns false. GBK takes one byte per ASCII
     * character and two for most Chinese characters. So "abc" (3 bytes) fails, two Chinese
     * characters (4 bytes) pass, and nine Chinese characters (18 bytes) fail. If GBK is
     * unavailable, the length check is skipped and the nick is accepted.
     */
    public static boolean validateNick(Context context, String newNick, String oldNick) {
        boolean ret = false;
        if (AccountTypeUtil.isEmpty(newNick)) {
            ToastUtil.show(context, "昵称不能为空！");
        } else if (newNick.equals(oldNick)) {
            ToastUtil.show(context, "请修改昵称！");
        } else {
            try {
                if (newNick.getBytes("GBK").length < 4 || newNick.getBytes("GBK").length > 16) {
                    ToastUtil.show(context, "昵称的长度必须为4-16个字符！");
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * A null account is ignored. The token is blanked on the passed object first. The core's
     * current account is swapped for this object only when its user id matches the database's
     * current login, so another user's session in memory is left alone.
     */
    public static void clearToken(Context context, Account account) {
        if (account != null) {
            account.setToken("");
            Account loginAccount = DatabaseManager.getInstance(context).getCurrentLoginAccount();
            if (loginAccount != null && account.getUserId() == loginAccount.getUserId()) {
                EvdavanSdkCore.getInstance().setCurrentAccount(account);
            }
            DatabaseManager.getInstance(context).setTokenError(account);
        }
    }

    /**
     * Removes the temp-account row by user id. LoginFlow.loginByDeviceId calls this right after
     * installing the account as current.
     */
    public static void deleteAccount(Context context, Account mAccount) {
        DatabaseManager.getInstance(context).deleteTempAccount(mAccount.getUserId());
    }

    /**
     * The server result drives onSuccess or onFailure, and the caller's OnAccountListener gets
     * ACCOUNT_UPDATE_SUCCESS or ACCOUNT_UPDATE_FAIL. The task cancels itself at construction when
     * no account is given.
     */
    public static final class NickUpdateTask extends BaseTask {

        private Context context;
        private Account account;
        private String nick;
        private EvdavanPlatform.OnAccountListener listener;

        public NickUpdateTask(Context context, String nick, Account account, EvdavanPlatform.OnAccountListener listener) {
            super(context, "正在修改昵称...");
            this.context = context;
            this.nick = nick;
            this.account = account;
            this.listener = listener;
            if (this.account == null) {
                this.cancel(true);
            }
        }

        private void notifyListener(int result) {
            if (this.listener != null) {
                this.listener.onCallBack(result);
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Authenticates the request with the account's stored token.
            return new ApiClient(context).updateNickname(account.getUserId(),
                    nick, account.getToken());
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // Steps run in this order: database first, then the Account object and the core, then
            // AccountDataListeners, and the caller's listener last.
            ToastUtil.show(context, "昵称修改成功！");
            DatabaseManager.getInstance(context).updateNickName(account.getUserId(), nick);
            if (account != null) {
                account.setNick(nick);
                EvdavanSdkCore.getInstance().setCurrentAccount(account);
                AccountManager.getInstance().notifyAccountUpdated(account);
                notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
            } else {
                notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
            }
        }

        @Override
        protected final void onFailure(BaseResult<?> result) {
            notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
        }
    }

    /**
     * Follows the same pattern as NickUpdateTask, but the server returns the avatar value to store
     * instead of the client supplying it.
     */
    public static final class AvatarUploadTask extends BaseTask {

        private Context context;
        private Account account;
        private String imagePath;
        private EvdavanPlatform.OnAccountListener listener;

        public AvatarUploadTask(Context context, String imagePath, Account account,
                                EvdavanPlatform.OnAccountListener listener) {
            super(context, "正在上传头像...");
            this.context = context;
            this.account = account;
            this.imagePath = imagePath;
            this.listener = listener;
            if (this.account == null) {
                this.cancel(true);
            }
        }

        private void notifyListener(int result) {
            if (this.listener != null) {
                this.listener.onCallBack(result);
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return new ApiClient(context).uploadAvatar(account, imagePath);
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            AvatarUploadResult uploadResult = (AvatarUploadResult) result;
            // Thanks to && short-circuiting, the local image is moved into the cache only when the
            // server returned a non-empty avatar value. If the move fails, nothing is stored and
            // the caller gets ACCOUNT_UPDATE_FAIL. The moved file is named after the MD5 of that
            // avatar value, so later lookups can find it from the value alone.
            if (!AccountTypeUtil.isEmpty(uploadResult.getAvatar())
                    && StorageUtils.renameFile(imagePath, uploadResult.getAvatar())
                    && account != null) {
                DatabaseManager.getInstance(context).updateAvatar(account.getUserId(),
                        uploadResult.getAvatar());
                account.setAvatar(uploadResult.getAvatar());
                EvdavanSdkCore.getInstance().setCurrentAccount(account);
                AccountManager.getInstance().notifyAccountUpdated(account);
                ToastUtil.show(context, "头像上传成功！");
                notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
            } else {
                notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
            }
        }

        @Override
        protected final void onFailure(BaseResult<?> result) {
            // The generic failure toast appears only when a result exists and carries no message.
            // The failure code is reported in every case.
            if (result != null && TextUtils.isEmpty(result.getMsg())) {
                ToastUtil.show(context, "头像上传失败，请稍后再试！");
            }
            notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
        }
    }
}
