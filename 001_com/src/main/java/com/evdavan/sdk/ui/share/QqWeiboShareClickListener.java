/*
 * Requires non-empty title, URL and content, an account and loaded bind info. If the account is
 * not bound to QQ, binding starts with type 0 and the activity finishes. Otherwise it switches to
 * the QQ Weibo share fragment, passing content and picture path either way.
 */
package com.evdavan.sdk.ui.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.util.ToastUtil;

final class QqWeiboShareClickListener implements View.OnClickListener {

	final ShareMethodPickerFragment fragment;

	QqWeiboShareClickListener(ShareMethodPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if (!(TextUtils.isEmpty(fragment.shareTitle) 
				|| TextUtils.isEmpty(fragment.shareUrl) 
				|| TextUtils.isEmpty(fragment.shareContent) 
				)) {
			// With no account, the click does nothing and shows no message.
			if (fragment.account != null) {
				if (fragment.account.getBindInfo() == null) {
					ToastUtil.show(fragment.mContext, fragment.getResString("lib_not_get_bind_info"));
				} else {
					Bundle extra = new Bundle();
					extra.putString("share_content", fragment.shareContent);
					// Uses the same keys that BindThirdPartyFragment reads from its share data, so
					// sharing can resume after binding.
					extra.putString("share_pic_path", fragment.sharePicPath);
					if (!fragment.account.getBindInfo().isQQBind()) {
						EvdavanSdkCore.getInstance();
						// Type 0 is the value BindThirdPartyFragment maps to QQ binding.
						EvdavanSdkCore.startBindActivity(fragment.mContext, (short) 0, extra);
						fragment.finishActivity();
					} else {
						fragment.switchFragment(ShareActivity.qqWeiboFragmentTag, extra);
					}
				}
			}
		} else {
			// 分享内容为空
			ToastUtil.show(fragment.mContext, fragment.getResString("ShareMethodPickerFragment_8"));
		}
	}
}
