/*
 * Connects the SDKBase lifecycle hooks to EvdavanPlatform, using the init and login maps built by
 * CommonConfigReader, which getConfigReader supplies. initImpl configures the platform from the
 * init map and reports success right away. doLoginImpl starts one of three login flows, and all
 * three share mOnLoginListener. That listener reports loginSucceed only after
 * SDKCoreFacade.loginCommonSDK accepts the platform's uid and token. doPayImpl sends an
 * EvdavanOrder and maps the platform's result codes onto the pay callbacks. The float view is
 * placed using config values, stopped in onPause and restarted in onResume.
 */
package tortatix.sdk.common.evdavan;

import android.app.Activity;
import android.util.Log;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.FloatView;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.BaseOrderParams;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.HashMap;

import tortatix.sdk.common.evdavan.params.CommonLoginParams;

/**
 * Bridges the common SDK lifecycle (init, login, pay, logout, float view) to EvdavanPlatform, using
 * the params read by CommonConfigReader.
 */
public final class CommonSDK extends SDKBase {

    private static final String TAG = CommonSDK.class.getName();

    private static final String VERSION = "3.0.1";
    /**
     * 渠道唯一ID。
     */
    private static final int CHANNEL_ID = 9;
    private static final String CHANNEL_NAME = "evdavan";

    /**
     * One listener serves every login flow. From the log labels, code 1 is success, 2 is failure,
     * 3 is cancel, 4 is the platform being hidden, and 5 is logout. Any other code is only logged
     * and reaches no callback.
     */
    private EvdavanPlatform.OnLoginListener mOnLoginListener = new EvdavanPlatform.OnLoginListener() {
        @Override
        public void finishLoginProgress(int evdavanSDKCode) {
            switch (evdavanSDKCode) {
                case 1:
                    onEvdavanLoginSucceed();
                    break;
                case 2:
                    loginFailed("PLATFORM_LOGIN_FAIL");
                    Log.d(TAG, "PLATFORM_LOGIN_FAIL");
                    break;
                case 3:
                    Log.d(TAG, "PLATFORM_LOGIN_CANCEL");
                    loginCancelled();
                    break;
                // Hidden only logs here; no login, failure or cancel callback reaches the base
                // class for this code.
                case 4:
                    Log.d(TAG, "PLATFORM_HIDDEN");
                    switch (EvdavanPlatform.getInstance().getLoginStatus(SDKBase.getActivity())) {
                        default:
                            break;
                    }
                    break;
                case 5:
                    Log.d(TAG, "PLATFORM_LOGOUT");
                    logoutSucceed();
                    break;
                default:
                    Log.d(TAG, "PLATFORM_LOGIN_ERROR_CODE: " + evdavanSDKCode);
            }
        }

        // A platform login by itself does not finish the login. The platform account's uid and
        // token go to SDKCoreFacade.loginCommonSDK, and only its succeed callback runs
        // checkGuestAccount and then loginSucceed; its failed callback reports loginFailed with
        // the message it got.
        private void onEvdavanLoginSucceed() {
            final int uid = EvdavanPlatform.getInstance().getCurrentAccount(SDKBase.getActivity()).getUserId();
            final String token = EvdavanPlatform.getInstance().getCurrentAccount(SDKBase.getActivity()).getToken();

            LogUtil.d(TAG, " uid:" + uid);

            CommonLoginParams loginParams = new CommonLoginParams();
            // The int uid is passed as its decimal string, so uid 12345 becomes "12345".
            loginParams.setBasicParams(String.valueOf(uid), token);

            SDKCoreFacade.getInstance().loginCommonSDK(SDKBase.getActivity(), loginParams, new LoginTask.LoginCallBack() {
                @Override
                public void succeed(String msg) {
                    Log.d(TAG, "login evdavan succeed, msg:" + msg);
                    EvdavanPlatform.getInstance().checkGuestAccount(SDKBase.getActivity());
                    loginSucceed(msg);
                }

                @Override
                public void failed(String msg) {
                    Log.d(TAG, "login evdavan failed, msg:" + msg);
                    loginFailed(msg);
                }
            });
        }
    };

    /**
     * Each key is fetched from the init map and dereferenced at once, so a missing entry throws
     * before any callback. initSucceed is reported right after these calls return, without waiting
     * on any platform callback.
     */
    private void initEvdavan(Activity activity) {
        HashMap<String, Param> initParams = getInitConfig();

        EvdavanPlatform.getInstance().initAppInfo(activity, initParams.get(CommonConfigReader.EVDAVAN_APP_ID).getIntValue(),
                initParams.get(CommonConfigReader.EVDAVAN_APP_KEY).getStringValue(), initParams
                        .get(CommonConfigReader.EVDAVAN_CHANNEL_ID).getIntValue());
        EvdavanPlatform.getInstance().setScreenOrientation(initParams.get(CommonConfigReader.ORIENTATION).getIntValue());
        EvdavanPlatform.getInstance().setFullScreen(initParams.get(CommonConfigReader.FULL_SCREEN).getBooleanValue());
        EvdavanPlatform.getInstance().initWeixin(activity,
                initParams.get(CommonConfigReader.SHARE_WEIXIN_ID).getStringValue());
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(activity,
                initParams.get(CommonConfigReader.OPEN_WIFI_LOCK).getBooleanValue());

        // The UNICOM_* values are gathered into locals and passed together to initUnicomPayParams.
        String softCode = String.valueOf(initParams.get(CommonConfigReader.UNICOM_SOFT_CODE).getIntValue());
        String keys = initParams.get(CommonConfigReader.UNICOM_KEYS).getStringValue();
        String company = initParams.get(CommonConfigReader.UNICOM_COMPANY).getStringValue();
        String gameName = initParams.get(CommonConfigReader.UNICOM_GAME_NAME).getStringValue();

        EvdavanPlatform.getInstance().initUnicomPayParams(softCode, keys, company, gameName);

        initSucceed("initSucceed");
    }

    /**
     * Any loginType other than 0, 1 or 2 falls into the default case, so no login starts and no
     * login callback is ever sent for that request.
     */
    private void evdavanLogin(final Activity activity) {
        int loginType = getLoginConfig().get(CommonConfigReader.LOGIN_TYPE).getIntValue();
        Log.d(TAG, "loginType:" + loginType);
        switch (loginType) {
            case CommonConfigReader.LOGIN_TYPE_EVDAVAN:
                EvdavanPlatform.getInstance().doEvdavanLogin(activity, mOnLoginListener);
                break;
            case CommonConfigReader.LOGIN_TYPE_TORTATIX:
                EvdavanPlatform.getInstance().doTortatixLogin(activity, mOnLoginListener);
                break;
            case CommonConfigReader.LOGIN_TYPE_GAME:
                EvdavanPlatform.getInstance().loginForGame(activity, mOnLoginListener);
                break;
            default:
                break;
        }
    }

    private EvdavanOrder getEvdavanOrder(BaseOrderParams orderParams) {
        EvdavanOrder order = new EvdavanOrder();
        // Only price, description, server id and ext are copied; the order number is set
        // separately by evdavanPay.
        order.setPrice(orderParams.getPrice());
        order.setDescription(orderParams.getProductDesc());
        order.setServerId(orderParams.getServerId());
        order.setExt(orderParams.getExt());
        return order;
    }

    private void evdavanPay(BaseOrderParams orderParams) {
        EvdavanOrder order = getEvdavanOrder(orderParams);
        // The platform order carries the id returned by getCommonOrderId, which links the platform
        // order to the common one.
        order.setOrderNo(getCommonOrderId());
        EvdavanPlatform.getInstance().payment(order, getActivity(), new EvdavanPlatform.OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        payOrdered("PLATFORM_ORDER_SUCCESS");
                        Log.d(TAG, "下单成功");
                        break;
                    case 1:
                        payFailed("PLATFORM_ORDER_FAIL");
                        Log.d(TAG, "下单失败");
                        break;
                    case 2:
                        paySucceed("PLATFORM_ORDER_PAY_SUCCESS");
                        Log.d(TAG, "支付成功");
                        break;
                    case 3:
                        payFailed("PLATFORM_ORDER_PAY_FAIL");
                        Log.d(TAG, "支付失败");
                        break;
                    default:
                        payFailed("error code: " + code);
                        Log.d(TAG, "error code: " + code);
                        break;
                }
            }
        });
    }

    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected ConfigReader getConfigReader() {
        return new CommonConfigReader(getActivity());
    }

    @Override
    protected void initImpl() {
        initEvdavan(getActivity());
    }

    @Override
    protected void doLoginImpl() {
        evdavanLogin(getActivity());
    }

    @Override
    protected void doPayImpl(OrderParams orderParams) {
        evdavanPay(orderParams);
    }

    @Override
    protected void doLogoutImpl() {
        EvdavanPlatform.getInstance().logoutAccount(getActivity());
        logoutSucceed();
    }

    @Override
    protected FloatViewItem[] getFloatViewItemImpl() {
        return null;
    }

    /**
     * floatLocation 0 docks the view LEFT and any other value, such as 1 or -1, docks it RIGHT.
     * The Y value is the stored string parsed as a float, so "0.3" becomes 0.3f.
     */
    @Override
    protected void showFloatViewImpl() {
        HashMap<String, Param> initParams = getInitConfig();
        int floatLocation = initParams.get(CommonConfigReader.FLOAT_LOCATION).getIntValue();
        float floatLocationY = initParams.get(CommonConfigReader.FLOAT_LOCATION_Y).getFloatValue();
        FloatView.Direction direction;
        if (floatLocation == 0) {
            direction = FloatView.Direction.LEFT;
        } else {
            direction = FloatView.Direction.RIGHT;
        }
        EvdavanPlatform.getInstance().startFloatView(getActivity(), direction, floatLocationY,
                initParams.get(CommonConfigReader.EVDAVAN_URL).getStringValue());
    }

    @Override
    protected void dismissFloatViewImpl() {
        EvdavanPlatform.getInstance().stopFloatView(getActivity(), false);
    }

    /**
     * After the base pause handling, the float view is stopped using the same call as
     * dismissFloatViewImpl.
     */
    @Override
    public void onPause(SDKInterface.CompleteCallBack callBack) {
        super.onPause(callBack);
        EvdavanPlatform.getInstance().stopFloatView(getActivity(), false);
    }

    /**
     * Restarts the float view through the one-argument startFloatView overload, which is given
     * none of the direction, Y position or URL that showFloatViewImpl reads from config.
     */
    @Override
    public void onResume(SDKInterface.CompleteCallBack callBack) {
        super.onResume(callBack);
        EvdavanPlatform.getInstance().startFloatView(getActivity());
    }
}
