// Stand-in for the WeChat SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no registry serves.
// WeChat is never installed here: nothing is sent and no callback arrives.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {
    /**
     * Ignores its arguments, unlike the WeChat SDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false; // no WeChat app to register with
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public int getWXAppSupportAPI() {
                return 0;
            }

            public boolean sendReq(BaseReq req) {
                return false; // nothing is sent
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false; // no intent ever comes from WeChat
            }
        };
    }
}
