// Stand-in for the game host's channel platform base class (com.tortatix.mini.chuhan.AbstractChannelPlatform,
// part of the game, not shipped with the SDK). The game keeps its channel adapter under this type and calls it
// from its native side; here only the calls the host stand-ins and the start make.
package com.tortatix.mini.chuhan;

import android.app.Activity;

public abstract class AbstractChannelPlatform {

    public abstract void setActivity(Activity act);

    public abstract boolean isLogined();

    public abstract void login();

    public abstract void changeAccount();

    public abstract void logoutPlatform();

    public abstract String getSessionId();

    public abstract String getUserID();

    public abstract String getUserName();

    public abstract int purchase(String orderNo, int itemId, String itemName, int itemNum, float price, int serviceID,
            String payType, String roleName, String roleID, String rate);

    public abstract boolean showExitScreen();

    public abstract void release();
}
