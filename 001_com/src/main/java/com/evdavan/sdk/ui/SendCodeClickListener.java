/*
 * Resend-button handler. When the network is available it disables the resend button, posts the
 * fragment's countdown to run at once and starts a SendCodeTask; clicks while offline are ignored.
 */
package com.evdavan.sdk.ui;

import android.view.View;

import com.evdavan.sdk.util.NetworkChecker;

final class SendCodeClickListener implements View.OnClickListener {

	final VerificationFragment fragment;

	SendCodeClickListener(VerificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (NetworkChecker.getInstance(fragment.mContext).isNetworkAvailable()) {
			this.fragment.resendButton.setEnabled(false);
			this.fragment.handler.postDelayed(this.fragment.countdownTask, 0L);
			fragment.new SendCodeTask().execute();
		}
	}
}
