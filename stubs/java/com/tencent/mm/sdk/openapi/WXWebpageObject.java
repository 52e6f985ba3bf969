// Stand-in for the WeChat SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no registry serves.
// WeChat is never installed here: nothing is sent and no callback arrives.
package com.tencent.mm.sdk.openapi;

public final class WXWebpageObject {
    public String webpageUrl;

    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
    }
}
