/*
 * Receives WeChat SDK callbacks. handleNewIntent fetches the platform's WeixinShareHelper and
 * hands it the intent, with this activity as the handler for onReq or onResp. A request is only
 * shown as a toast. A response is reported to EvdavanPlatform as share success when errCode is 0
 * and as failure otherwise, and both paths close the activity.
 */
package com.evdavan.sdk.tencent;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ResponseCode;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class HandleWeixinActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override
    protected final void initViews() {
    }

    private WeixinShareHelper shareHelper;

    @Override
    protected final void handleNewIntent(Intent intent) {
        super.handleNewIntent(intent);
        shareHelper = platform.getTencentSdk();
        shareHelper.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        ToastUtil.show(this, "微信请求:" + req);
        closeActivity();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The share result goes to the share listener, then the activity closes.
        EvdavanPlatform.getInstance().finishShare(resp.errCode == 0 ? ResponseCode.PLATFORM_SHARE_SUCCESS : ResponseCode.PLATFORM_SHARE_FAIL);
        closeActivity();
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String account) {
        // No fragment is hosted, whatever account is given.
        return null;
    }
}
