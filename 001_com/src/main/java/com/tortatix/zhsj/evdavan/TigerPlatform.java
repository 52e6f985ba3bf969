/*
 * Adapts the game's channel-platform interface to the SDKBase account and payment SDK. The
 * constructor turns on debug mode, runs onCreate and then init, which also registers a logout
 * callback. Login, logout and payment all report back asynchronously, and their callbacks send
 * result codes to native code through JniProxy. The logined flag, which those callbacks and
 * logoutPlatform write, decides whether getSessionId and getUserID return real values or "".
 */
package com.tortatix.zhsj.evdavan;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.tortatix.mini.chuhan.AbstractChannelPlatform;
import com.tortatix.mini.chuhan.GameApp;
import com.tortatix.mini.chuhan.JniProxy;
import com.tortatix.mini.chuhan.SystemUIUtil;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.OrderParams;

public class TigerPlatform extends AbstractChannelPlatform
{
    private static final String TAG = TigerPlatform.class.getName();
    /**
     * Passed to SDKBase.init together with the app id and key in initTigerSDK.
     */
    private static final String CONFIG_FILE_NAME = "Android_evdavan_v3.0.1_com.tortatix.zhsj.evdavan.config";

    private static final int COMMON_APPID = 1030;
    private static final String COMMON_APPKEY = "YOUR_APP_KEY";

    // 当前用户是否已经登录
    private boolean logined = false;
    /**
     * Set to the userId on login success; getUserName reads the nick from EvdavanPlatform instead
     * of this field.
     */
    private String m_userName = "";
    private Activity gameActivity = null;

    public TigerPlatform( Activity act )
    {
        // A null activity skips all SDK setup and only logs; setActivity can supply an activity
        // later, but it does not run that setup.
        gameActivity = act;
        if( gameActivity != null )
        {
            // Debug mode and onCreate come before init in initTigerSDK; the onCreate callback does
            // nothing.
            SDKCoreFacade.getInstance().setDebug(true);
            SDKBase.getInstance(gameActivity).onCreate(new SDKInterface.CompleteCallBack() {
                public void onComplete() {
                }
            });

            initTigerSDK();
        }
        else
        {
            Log.d( "TigerSDK", "game activity is null!!" );
        }
    }

    public void setActivity( Activity act )
    {
        // Nulls are ignored, so an activity that is already set is never cleared.
        if( act != null )
        {
            gameActivity = act;
        }
    }

    public boolean isLogined()
    {
        return logined;
    }

    public boolean isGuest()
    {
        return false;
    }

    public void login()
    {
        // The result arrives only through these callbacks: success reports 0 and asks native code
        // to log in automatically, while failure and cancel both clear logined and report 2.
        SDKBase.getInstance(gameActivity).doLogin(new com.tortatix.sdk.core.open.SDKInterface.LoginCallBack() {
            public void succeed(String userId, String token, String password, String msg)
            {
                Log.d(TAG, "登录成功,userId: " + userId + "\nmsg: " + msg);
                m_userName = userId;
                logined = true;
                JniProxy.onLogined( 0 );
                JniProxy.autoLogin();
            }

            public void failed(String msg)
            {
                Log.d(TAG, "login failed, msg:" + msg);
                // Both dialog buttons share this listener, so either choice releases the native
                // side, finishes the app and exits the process.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        JniProxy.release();
                        GameApp.getApp().finish();
                        System.exit(0);
                    }
                };
                logined = false;
                JniProxy.onLogined( 2 );
                SystemUIUtil.showDialog("登录失败",
                        "登录失败, 请检查网络后重试",
                        "确定", listener, "", listener, false);
            }

            public void cancelled()
            {
                Log.d(TAG, "login cancelled");
                logined = false;
                JniProxy.onLogined( 2 );
            }
        });
    }

    public void changeAccount()
    {
        // logoutPlatform clears logined at once, and the new login starts without waiting for the
        // logout callback.
        logoutPlatform();
        login();
    }

    public String getSessionId() {
        String sessionId = "";
        if( isLogined() )
        {
            Log.d(TAG, "getSessionId" );
            // Returns "" unless logined; otherwise the token comes straight from SDKBase.
            sessionId = SDKBase.getInstance(gameActivity).getToken();
        }
        return sessionId;
    }

    public void guestRegister() {
    }

    public String getUserName() {
        String userName = "";

        Log.d(TAG, "getUserName Name step 1== " );
        // The nick is read from EvdavanPlatform regardless of logined. A null account gives an empty
        // name, and appending "" turns a null nick into the text "null".
        Account m_account = EvdavanPlatform.getInstance().getCurrentAccount( gameActivity );
        if( m_account != null )
        {
            Log.d(TAG, "getUserName Name step 2== " );
            userName = m_account.getNick()+"";
        }

        return userName;
    }

    public String getUserID() {
        String userId = "";
        if( isLogined() )
        {
            Log.d(TAG, "USRER id : " + SDKBase.getInstance(gameActivity).getUserId()  );
            // Appending "" turns whatever getUserId returns into a String.
            userId =  SDKBase.getInstance(gameActivity).getUserId()+"";
        }
        return userId;
    }

    public void enterPlatformCenter()
    {
    }

    public void enterPlatformForum()
    {
    }

    public boolean hasPlatformCenter()
    {
        return false;
    }

    public boolean hasPlatformForum()
    {
        return false;
    }

    public String getPlatformCenterName()
    {
        return "老虎社区";
    }

    public String getPlatformForumName()
    {
        return "老虎论坛";
    }

    public void enterPlatformFeedback() 
    {
    }
    
    public boolean hasFeedback()
    {
        return false;
    }

    public String getPlatformFeedbackName()
    {
        return "";
    }

    public String getPlatformID() {
        return "w173";
    }

    /**
     * 获得渠道id
     */
    public String getChannelID() {
        return GameApp.getApp().getChannelId();
    };

    public int purchase(String orderNo, int itemId, String itemName, int itemNum, float price, int serviceID, String payType, String roleName, String roleID, String rate)
    {
        // Joins app id, channel id, user id and the current time in milliseconds for the log line
        // below; the order sent to the SDK carries the caller's orderNo instead.
        String GAMEORDERID=SDKBase.getInstance(gameActivity).getAppId() + SDKBase.getInstance(gameActivity).getChannelId() + SDKBase.getInstance(gameActivity).getUserId() + System.currentTimeMillis();
        Log.v(TAG, "GAME ORDER ID :" + GAMEORDERID);
        OrderParams orderParams = new OrderParams();
        orderParams.setOrderNum(orderNo);
        // The cast drops the fraction, so a price of 6.99 is sent as 6.
        orderParams.setPrice((int) price);
        orderParams.setServerId(serviceID);
        orderParams.setProductName(itemName);
        orderParams.setProductDesc(itemName);
        // The item id travels as decimal text in the ext field.
        orderParams.setExt("" + itemId);
        // Success reports 3 to native code; failed, cancelled and ordered all report 5.
        SDKBase.getInstance(gameActivity).doPay(orderParams, new SDKInterface.PayCallBack() {
            public void succeed(String orderId, String extra) {
                Log.d("tiger", "LIB_PLATFORM_PAY_SUCCESS");
                JniProxy.onBuyFinished(3);
            }

            public void failed(String orderId, String extra) {
                Log.d("tiger", "LIB_PLATFORM_PAY_FAIL");
                JniProxy.onBuyFinished(5);
            }

            public void cancelled(String orderId, String extra) {
                Log.d("tiger", "LIB_PLATFORM_PAY_CANCEL");
                JniProxy.onBuyFinished(5);
            }

            public void ordered(String orderId, String extra) {
                Log.d("tiger", "pay ordered");
                JniProxy.onBuyFinished(5);
            }
        });
        // Returns 0 at once, before the payment outcome is known.
        return 0;
    }

    public void enterService( String serviceName, String roleID, String roleName )
    {
    }

    public void release()
    {
    }

    private void initTigerSDK()
    {
        /**老虎初始化*/
        SDKBase.getInstance(gameActivity).init(COMMON_APPID, COMMON_APPKEY, CONFIG_FILE_NAME, new SDKInterface.InitCallBack() {
            public void initSucceed(String msg) {
                Log.d(TAG, "initSucceed");            
                Log.d(TAG, "初始化成功, msg:" + msg);
            }
            
            public void initFailed(String msg) {
                Log.d(TAG, "initFailed");
            } 
        });
        
        // Logouts that start inside the SDK also clear logined here, not only those started by
        // logoutPlatform.
        SDKBase.getInstance(gameActivity).setLogoutCallBack(new SDKInterface.LogoutCallBack() {
            public void succeed() {
                Log.d(TAG, "logout succeed");
                Log.d(TAG, "logout, msg:" + "登出成功");
                logined = false;
            }

            public void failed(String msg) {
                Log.d(TAG, "logout failed");
                Log.d(TAG, "登出失败, msg:" + msg);
            }
        });
    }

    EvdavanPlatform.OnLoginListener loginListener = new EvdavanPlatform.OnLoginListener()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                JniProxy.release();
                GameApp.getApp().finish();
                System.exit(0);
            }
        };

        /**
         * 登录已完成
         *
         * @param status 登陆完成后的状态：1为成功登陆
         */
        public void finishLoginProgress(int status)
        {
            // Status 1 sets logined and reports 0, as the SDKBase login path does; 2, 3 and any
            // other status report 2 and leave logined unchanged.
            switch(status)
            {
            case 1: //  1为成功登陆
            {
                logined = true;
                JniProxy.onLogined( 0 );
                JniProxy.autoLogin();
                break;
            }
            case 3:
            {
                JniProxy.onLogined( 2 );
                break;
            }
            case 2:
            default:
            {
                JniProxy.onLogined( 2 );
                break;
            }
            }
        }
    };

    public void setValues(String jsonContent) {};


    public void logoutPlatform()
    {
        Log.d(TAG, "logoutPlatform==================" );
        // Cleared before doLogout is called, so isLogined is false even if the logout later fails.
        logined = false;
        SDKBase.getInstance(gameActivity).doLogout(new com.tortatix.sdk.core.open.SDKInterface.LogoutCallBack() {
            public void succeed() {
                Log.d(TAG, "logout succeed");
                Log.d(TAG, "logout, msg:" + "登出成功");
                logined = false;
            }

            public void failed(String msg) {
                Log.d(TAG, "logout failed");
                Log.d(TAG, "登出失败, msg:" + msg);
            }
        });
    }

    public void loginGameCallback() {

    }

    public int getPlatformName() {
        return 7;
    }

    public void showPauseScreen() {
    }

    public boolean showExitScreen() {
        return true;
    }

    public boolean supportFeature(int feature) {
        boolean value = false;
        // Only feature 0 is reported as supported; every other value returns false.
        switch (feature) {
            case 0:
                value = true;
                break;
            default:
                break;
        }
        return value;
    }
}
