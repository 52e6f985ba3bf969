/*
 * Confirm-button handler for VerificationFragment. A non-empty trimmed code starts a
 * VerifyCodeTask when the network is available, an empty code shows a toast, and with no network
 * the click does nothing.
 */
package com.evdavan.sdk.ui;

import android.view.View;

import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

final class ConfirmClickListener implements View.OnClickListener {

	final VerificationFragment fragment;

	ConfirmClickListener(VerificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (!AccountTypeUtil.isEmpty(this.fragment.codeInput.getText().toString().trim())) {
			if (NetworkChecker.getInstance(fragment.mContext).isNetworkAvailable()) {
				fragment.new VerifyCodeTask(fragment.codeInput.getText().toString().trim()).execute();
			}
		} else {
			ToastUtil.show(this.fragment.mContext, "您输入的验证码为空");
		}

	}

}
