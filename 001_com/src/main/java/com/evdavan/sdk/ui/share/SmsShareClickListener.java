/*
 * Opens an SMS composer with no recipient and the share content as the body, then closes the
 * picker. If no app handles the intent, a toast is shown and the picker stays open, because goBack
 * is only reached after startActivity succeeds.
 */
package com.evdavan.sdk.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evdavan.sdk.util.ToastUtil;

final class SmsShareClickListener implements View.OnClickListener {

	final ShareMethodPickerFragment fragment;

	SmsShareClickListener(ShareMethodPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		try {
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", fragment.shareContent);
			fragment.startActivity(intent);
			fragment.goBack();
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(fragment.mContext, fragment.getResString("ShareMethodPickerFragment_3"));
		}
	}
}
