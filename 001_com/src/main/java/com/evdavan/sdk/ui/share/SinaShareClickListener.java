/*
 * Needs only non-empty content, unlike QQ Weibo, which also needs title and URL. If the account
 * has bind info but no Sina binding, binding starts with type 2 and the activity finishes. If it
 * is already bound, the Sina share fragment opens with content and picture path.
 */
package com.evdavan.sdk.ui.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.util.ToastUtil;

final class SinaShareClickListener implements View.OnClickListener {

	final ShareMethodPickerFragment fragment;

	SinaShareClickListener(ShareMethodPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if (!TextUtils.isEmpty(fragment.shareContent)) {
			// With no account, the click does nothing and shows no message.
			if (fragment.account != null) {
				if (fragment.account.getBindInfo() == null) {
					ToastUtil.show(fragment.mContext, fragment.getResString("lib_not_get_bind_info"));
				} else {
					Bundle extra = new Bundle();
					extra.putString("share_content", fragment.shareContent);
					extra.putString("share_pic_path", fragment.sharePicPath);
					if (!fragment.account.getBindInfo().isSinaBind()) {
						EvdavanSdkCore.getInstance();
						// Type 2 is the value BindThirdPartyFragment maps to Sina binding.
						EvdavanSdkCore.startBindActivity(fragment.mContext, (short) 2, extra);
						fragment.finishActivity();
					} else {
						// 已经绑定
						fragment.switchFragment("SHARE_TO_WEIBO_FRAGMENT", extra);
					}
				}
			}
		} else {
			// 分享内容为空
			ToastUtil.show(fragment.mContext, fragment.getResString("ShareMethodPickerFragment_9"));
		}
	}
}
