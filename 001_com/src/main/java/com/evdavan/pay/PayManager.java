/*
 * Runs the payment and pay-record flows through one shared instance, returned by ensureConfig().
 * pay stores the order, login data and result callback, then starts PaymentTask if the network is
 * up. PaymentTask fetches an order in the background and opens either UnicomPayActivity or
 * PayActivity with the order id; its failure and cancel paths report 1 to the callback.
 * unbindPayAccount loads page 1 of pay records through RecordTask into a PayRecordList cached on
 * the instance, then opens the record screen. The order getters read the last order given to pay.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.Intent;

import com.evdavan.pay.api.OrderApi;
import com.evdavan.pay.api.OrderService;
import com.evdavan.pay.bean.BaseResult;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.LoginChecker;
import com.evdavan.pay.util.NetworkHelper;
import com.evdavan.pay.util.ToastUtil;
import com.evdavan.pay.ui.BaseResultAsyncTask;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.evdavan.pay.util.ResourceUtil;

import java.util.ArrayList;

public final class PayManager extends PayManagerBase {

    /**
     * Built when the class loads, and the private constructor keeps it the only instance, so every
     * field below is state shared by all callers.
     */
    private static final PayManager instance = new PayManager();
    /**
     * Cached first page of records: null until a non-empty load, and reset by clearPayRecords.
     */
    private PayRecordList payRecords;
    private UnicomPayParams payParams;
    private PayStateListener payStateListener;
    private EvdavanOrder order;
    /**
     * Changed only through setRecordsLoaded; unbindPayAccount reads it to decide whether a cached
     * list may be reopened without fetching.
     */
    private boolean recordsLoaded;
    /**
     * Result callback from the latest pay call; notifyPayResult reports to it, and each new pay
     * call replaces it.
     */
    private PayResultCallback recordCallback;

    private PayManager() {
    }

    /**
     * Returns the single shared instance and does nothing else.
     */
    public static PayManager ensureConfig() {
        return instance;
    }

    public final void setPayStateListener(PayStateListener payStateListener) {
        this.payStateListener = payStateListener;
    }

    /**
     * Creates the holder on the first call and overwrites all four values on later ones;
     * getPayParams returns null until this has run.
     */
    public final void setPayParams(String softCode, String keys, String company, String gameName) {
        if (payParams == null) {
            payParams = new UnicomPayParams();
        }
        payParams.setSoftCode(softCode);
        payParams.setKeys(keys);
        payParams.setCompany(company);
        payParams.setGameName(gameName);
    }

    @Override
    public final void setDebugLog(boolean isDebugLog) {
        Logger.setDebugLog(isDebugLog);
    }

    public final void setRecordsLoaded(boolean b) {
        this.recordsLoaded = b;
    }

    /**
     * Stores the login data, then opens PayActivity on its payment screen, with no network check.
     */
    public final void bindPayAccount(Context ctx, int userId, String userToken, LogoutCallback logoutCallback) {
        setLoginInfo(userId, userToken, logoutCallback);
        ctx.startActivity(PayActivity.createPaymentIntent(ctx, "paymentFragment"));
    }

    public final void unbindPayAccount(Context ctx, int userId, String userToken, LogoutCallback logoutCallback) {
        // If records are cached and recordsLoaded is false, the cached list opens at once, which
        // skips both the fetch and the login update below.
        if (!recordsLoaded && payRecords != null) {
            openPayRecord(ctx);
            return;
        }
        RecordCallback callback = new RecordCallback() {
            @Override
            public final void onRecordsLoaded(BaseResult<?> result) {
                // A null or empty result shows a toast and leaves any earlier cached list as it
                // was.
                if (result.getResult() == null || ((ArrayList) result.getResult()).isEmpty()) {
                    ToastUtil.show(ctx, ResourceUtil.getString(ctx, "PayManager_record_empty"));
                    return;
                }
                // A fresh list replaces the cache. setCurrentPage(1) must come before
                // setCurrentPagePayRecord, because that call files the records under the current
                // page number.
                payRecords = new PayRecordList();
                payRecords.setCount(result.getCount());
                payRecords.setCurrentPage(1);
                payRecords.setCurrentPagePayRecord((ArrayList<PayRecord>) result.getResult());
                openPayRecord(ctx);
            }
        };
        setLoginInfo(userId, userToken, logoutCallback);
        // Without network no task runs, and the caller gets neither a toast nor a screen.
        if (NetworkHelper.getInstance(ctx).isNetworkAvailable()) {
            new RecordTask(ctx, callback).execute();
        }
    }

    private static void openPayRecord(Context ctx) {
        ctx.startActivity(PayActivity.createIntent(ctx, "payRecordFragment"));
    }

    @Override
    public final void pay(Context ctx, Order order, long userId, String userToken, LogoutCallback logoutCallback, PayResultCallback callback) {
        // The order must be a EvdavanOrder. Any other Order type throws ClassCastException here.
        this.order = (EvdavanOrder) order;
        setLoginInfo(userId, userToken, logoutCallback);
        this.recordCallback = callback;
        // With no network no task starts, and the order fails at once.
        if (NetworkHelper.getInstance(ctx).isNetworkAvailable()) {
            new PaymentTask(ctx).execute();
        } else {
            notifyPayResult(1);
        }
    }

    /**
     * Hands the code to the callback from the latest pay call; does nothing if pay was never
     * called or was given a null callback.
     */
    public final void notifyPayResult(int result) {
        if (recordCallback != null) {
            recordCallback.onResult(result);
        }
    }

    /**
     * This method and onPayFailure both only call onPayEnd; nothing in this class calls
     * onPayStart.
     */
    public final void onPaySuccess() {
        if (payStateListener != null) {
            payStateListener.onPayEnd();
        }
    }

    public final void onPayFailure() {
        if (payStateListener != null) {
            payStateListener.onPayEnd();
        }
    }

    public final UnicomPayParams getPayParams() {
        return payParams;
    }

    public final PayRecordList getPayRecordList() {
        return payRecords;
    }

    /**
     * Dropping the cache makes the next unbindPayAccount fetch page 1 again, because its shortcut
     * needs a non-null list.
     */
    public final void clearPayRecords() {
        if (payRecords != null) {
            payRecords = null;
        }
    }

    /**
     * This getter and the ones below read the order from the latest pay call, returning "" or 0
     * before pay has run.
     */
    public final String getOrderNo() {
        return order == null ? "" : order.getOrderNo();
    }

    public final int getPrice() {
        return order == null ? 0 : order.getPrice();
    }
    public final String getDescription() {
        return order == null ? "" : order.getDescription();
    }
    public final int getServerId() {
        return order == null ? 0 : order.getServerId();
    }
    public final String getExt() {
        return order == null ? "" : order.getExt();
    }

    public final boolean isRecordsLoaded() {
        return recordsLoaded;
    }

    public interface RecordCallback {

        void onRecordsLoaded(BaseResult<?> result);
    }

    public interface PayStateListener {
        void onPayStart();

        void onPayEnd();
    }

    /**
     * Fetches page 1 of pay records off the main thread, passing the PayManager_getting_record
     * string to the base task, and hands a successful result to the record callback.
     */
    private final class RecordTask extends BaseResultAsyncTask {

        private RecordCallback callback;
        private Context ctx;

        public RecordTask(Context activity, RecordCallback callback) {
            super(activity, ResourceUtil.getString(activity, "PayManager_getting_record"));
            this.ctx = activity;
            this.callback = callback;
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            callback.onRecordsLoaded(result);
        }

        @Override
        protected final void onComplete(BaseResult<?> result) {
            RecordCallback callback = this.callback;
        }

        @Override
        protected final void showErrorMessage(BaseResult<?> result) {
            // Shows the PayManager_record_fail string; the record callback is not called from
            // here.
            ToastUtil.show(ctx, ResourceUtil.getString(ctx, "PayManager_record_fail"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The page number is fixed at 1, the same page the callback files the result under.
            return new OrderService(ctx).queryPayRecords(1);
        }
    }

    /**
     * Requests a server order for the stored pay data and sends the user to the screen that
     * completes it.
     */
    private final class PaymentTask extends BaseResultAsyncTask {

        private Context ctx;

        public PaymentTask(Context activity) {
            super(activity, ResourceUtil.getString(activity, "PayManager_waiting"));
            this.ctx = activity;
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // Casts to OrderResult; the order id taken from it is what both payment screens
            // receive.
            OrderResult res = (OrderResult) result;
            long orderId = res.getOrderId();
            // Unicom channel handles small payments natively
            if (getChannelId() == 110 && getPrice() <= 30 * 100) {
                UnicomPayActivity.start(ctx, orderId);
                return;
            }
            // Any other channel, or a price above 3000, lands here. For example, price 3001 on
            // channel 110 fails the check above, so PayActivity loads the OrderApi.queryOrder page
            // with payType 1.
            Intent intent = PayActivity.createIntent(ctx, "paymentFragment");
            String loadUrl = OrderApi.queryOrder(orderId);
            intent.putExtra("order_forward_url",loadUrl);
            intent.putExtra("payType",1);
            ctx.startActivity(intent);
        }

        @Override
        protected final void onComplete(BaseResult<?> result) {
            // BaseResultAsyncTask calls this only for a failed order (any code but 0), so it reports 1.
            notifyPayResult(1);
        }

        @Override
        protected final void onCancelled() {
            // The loading dialog's stop icon cancels the order request, so the order failed.
            notifyPayResult(1);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            OrderService orderService = new OrderService(ctx);
            // Logs the login state under the EvdavanPayManager tag, then fetches with 3 when
            // logged in and with 2 otherwise.
            Logger.log("EvdavanPayManager", "" + LoginChecker.isLoggedIn(ctx));
            return LoginChecker.isLoggedIn(ctx) ? orderService.fetchOrder(3)
                    : orderService.fetchOrder(2);
        }
    }
}
