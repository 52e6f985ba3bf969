// Stand-in for the WeChat SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no registry serves.
// WeChat is never installed here: nothing is sent and no callback arrives.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
