/*
 * Opens a send chooser with the picker's title as the subject and its content as the body, and
 * leaves the picker right away. When a picture path is set it is attached as a file URI.
 */
package com.evdavan.sdk.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

final class MailShareClickListener implements View.OnClickListener {

	final ShareMethodPickerFragment fragment;

	MailShareClickListener(ShareMethodPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, ""); // 收件人
		intent.putExtra(Intent.EXTRA_SUBJECT, fragment.shareTitle); // 主题
		intent.putExtra(Intent.EXTRA_TEXT, fragment.shareContent); // 内容
		if (!TextUtils.isEmpty(fragment.sharePicPath)) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fragment.sharePicPath));  // 导入附件图片
			// The type is set twice, so the final value is "message/rfc822" with an attachment and
			// "text/plain" without one.
			intent.setType("image/*");
			intent.setType("message/rfc822");
		}
		fragment.startActivity(Intent.createChooser(intent, fragment.getResString("ShareMethodPickerFragment_10")));
		// Runs straight after the chooser starts, without waiting for the user's choice.
		fragment.goBack();
	}
}
