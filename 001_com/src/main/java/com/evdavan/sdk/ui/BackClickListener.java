/*
 * Click listener that forwards every click on its view to goBack of the VerificationFragment it
 * was built with.
 */
package com.evdavan.sdk.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final VerificationFragment fragment;

	BackClickListener(VerificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		this.fragment.goBack();
	}
}
