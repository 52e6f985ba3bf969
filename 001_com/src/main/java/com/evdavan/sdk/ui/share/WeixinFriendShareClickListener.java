package com.evdavan.sdk.ui.share;

import android.view.View;

import com.evdavan.sdk.EvdavanPlatform;

/**
 * Same as the community share but calls the WeChat friend share, with the same four values, then
 * closes the picker.
 */
final class WeixinFriendShareClickListener implements View.OnClickListener {

	final ShareMethodPickerFragment fragment;

	WeixinFriendShareClickListener(ShareMethodPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		EvdavanPlatform.getInstance().shareToWeixinFriend(fragment.mContext, fragment.shareUrl, fragment.shareTitle, fragment.shareContent, fragment.sharePicUrl);
		fragment.goBack();
	}
}
