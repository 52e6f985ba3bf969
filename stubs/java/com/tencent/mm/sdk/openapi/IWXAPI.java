// Stand-in for the WeChat SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no registry serves.
// WeChat is never installed here: nothing is sent and no callback arrives.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
