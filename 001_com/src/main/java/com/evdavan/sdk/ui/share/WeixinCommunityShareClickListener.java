/*
 * Passes the URL, title, content and picture URL (not the local path) to the platform's WeChat
 * community share, then closes the picker at once.
 */
package com.evdavan.sdk.ui.share;

import android.view.View;

import com.evdavan.sdk.EvdavanPlatform;

final class WeixinCommunityShareClickListener implements View.OnClickListener {

	final ShareMethodPickerFragment fragment;

	WeixinCommunityShareClickListener(ShareMethodPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		EvdavanPlatform.getInstance().shareToWeixinCommunity(fragment.mContext, fragment.shareUrl, fragment.shareTitle, fragment.shareContent, fragment.sharePicUrl);
		fragment.goBack();
	}
}
