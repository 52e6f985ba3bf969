/*
 * Process-wide singleton whose logout drops the cached pay records first, then resets the stored
 * login info with 0, an empty string and null.
 */
package com.evdavan.pay;

/**
 * 支付sdk自身的状态；登出时清掉上一个用户的登录信息和缓存的交易记录
 */
public final class PaySdk {

    private static final PaySdk instance = new PaySdk();

    public static PaySdk getInstance() {
        return instance;
    }

    public void onLogout() {
        PayManager.ensureConfig().clearPayRecords();
        PayManager.ensureConfig().setLoginInfo(0, "", null);
    }
}
