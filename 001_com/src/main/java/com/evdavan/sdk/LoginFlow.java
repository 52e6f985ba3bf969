/*
 * Static login routines that each install the account through AccountManager.setCurrentAccount
 * once ApiClient reports status 0 for it. autoLogin tries the token of the database's current
 * login account, and loginWithToken tries the stored token for a given account. loginByDeviceId
 * looks the account up by device id, while loginWithPassword and loginByAccount start from
 * credentials or an account the caller supplies. The Short-returning routines use 1 for logged in
 * and 0 for not. autoLogin's fallback, getAccountStatus, reports 2 when saved accounts exist and 3
 * when none do.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.JsonParser;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.util.UserInfoUtil;

import java.util.List;

public final class LoginFlow {

    private static final LoginFlow instance = new LoginFlow();

    private LoginFlow() {
    }

    public static LoginFlow getInstance() {
        return instance;
    }

    /**
     * With status 0, lastAccount is installed in the core before the detail fetch and stays there
     * even if that fetch returns null. Status 10010 keeps the token; any other nonzero status
     * clears it. In both those cases the result falls back to getAccountStatus, giving 2 or 3.
     */
    public static Short autoLogin(Context context) {
        Account lastAccount = DatabaseManager.getInstance(context).getCurrentLoginAccount();
        ApiClient apiClient = new ApiClient(context);
        boolean isLoggedIn = false;
        if (lastAccount != null && !TextUtils.isEmpty(lastAccount.getToken())) {
            int status = apiClient.getAccountStatus(lastAccount);
            if (status == 0) {
                EvdavanSdkCore.getInstance().setCurrentAccount(lastAccount);
                Account account = apiClient.getAccountDetail(lastAccount);
                if (account != null) {
                    AccountManager.setCurrentAccount(context, account);
                    isLoggedIn = true;
                }
            } else if (status != 10010) {
                AccountManager.clearToken(context, lastAccount);
                isLoggedIn = false;
            }
        }
        return isLoggedIn ? Short.valueOf((short) 1) : getAccountStatus(context);
    }

    public static Short loginSavedAccount( Context context, Account account) {
        return loginWithToken(context, account);
    }

    /**
     * Uses the database's temp account when one exists, and otherwise looks the account up by
     * device id.
     */
    public static Short loginCurrentAccount(Context context) {
        Account account = DatabaseManager.getInstance(context).getTempAccount();
        return account == null ? loginByDeviceId(context) : loginWithToken(context, account);
    }

    public static Short getAccountStatus(Context context) {
        List<Account> accountList = DatabaseManager.getInstance(context).getAccountList();
        return accountList != null && !accountList.isEmpty() ? Short.valueOf((short) 2)
                : Short.valueOf((short) 3);
    }

    /**
     * Returns null when the server response is empty. With code 0 but a nonzero account status,
     * the code is rewritten to 10004 and nothing is saved, so the caller sees a failure.
     */
    public static BaseResult loginWithPassword(Context context, String userName, String password) {
        ApiClient client = new ApiClient(context);
        String jsonString = client.login(userName, password);
        BaseResult result;
        if (TextUtils.isEmpty(jsonString)) {
            result = null;
        } else {
            result = JsonParser.parseBaseResult(jsonString);
            if (result.getCode() == 0) {
                Account account = JsonParser.parseAccount(jsonString);
                int status = client.getAccountStatus(account);
                if (status == 0) {
                    AccountManager.setCurrentAccount(context, account);
                } else {
                    result.setCode(10004);
                }
            }
        }
        return result;
    }

    /**
     * When the status is not 0, nothing is saved and the result's code stays at BaseResult's
     * default. Otherwise the server's detail replaces the account when available; if the fetch
     * fails, the caller's account remains current.
     */
    public static BaseResult loginByAccount(Context context, Account account, Short platformLoginType) {
        BaseResult result = new BaseResult();
        ApiClient client = new ApiClient(context);
        int status = client.getAccountStatus(account);
        if (status == 0) {
            result.setCode(status);
            account.setPlatform(platformLoginType);
            AccountManager.setCurrentAccount(context, account);
            Account currentAccount = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            Account accountInDb = client.getAccountDetail(currentAccount);
            if (accountInDb != null) {
                AccountManager.setCurrentAccount(context, accountInDb);
            }
        }
        return result;
    }

    /**
     * The token comes from the database by user id, not from the passed account. Device-id
     * accounts (platform -1) fall back to loginByDeviceId on a missing token or a nonzero status.
     * Others return 0, and only status 10004 clears their token. With status 0 the account is
     * saved, but 1 is returned only when the detail fetch succeeds.
     */
    private static Short loginWithToken(Context context, Account account) {
        Short result = (short) 0;
        ApiClient client = new ApiClient(context);
        String token = DatabaseManager.getInstance(context).getToken(account.getUserId());
        if (TextUtils.isEmpty(token)) {
            if (account.getPlatform() == -1) {
                result = loginByDeviceId(context);
            }
        } else {
            account.setToken(token);
            int status = client.getAccountStatus(account);
            if (status == 0) {
                AccountManager.setCurrentAccount(context, account);
                Account currentAccount = EvdavanSdkCore.getInstance().getCurrentAccount(context);
                Account accountInDb = client.getAccountDetail(currentAccount);
                if (accountInDb != null) {
                    AccountManager.setCurrentAccount(context, accountInDb);
                    result = (short) 1;
                }
            } else if (account.getPlatform() == -1) {
                result = loginByDeviceId(context);
            } else if (status == 10004) {
                AccountManager.clearToken(context, account);
            }
        }
        return result;
    }

    /**
     * Prefers the stored device id. An exception or an empty value falls back to a freshly read
     * one. On status 0 the account is tagged as platform -1 and becomes current.
     */
    private static Short loginByDeviceId(Context context) {
        Short result = (short) 0;
        ApiClient client = new ApiClient(context);
        String deviceId;
        try {
            deviceId = UserInfoUtil.getStoredDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = null;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UserInfoUtil.getDeviceId(context);
        }
        Account account = client.getAccountByMac(deviceId);
        if (account != null) {
            int status = client.getAccountStatus(account);
            if (status == 0) {
                account.setPlatform((short) -1);
                AccountManager.setCurrentAccount(context, account);
                AccountManager.deleteAccount(context, account);
                result = (short) 1;
            }
        }
        return result;
    }
}
