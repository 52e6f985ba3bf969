/*
 * Hosts one of two payment screens, picked by a string tag carried in the launch intent:
 * "payRecordFragment" or "paymentFragment". readIntent pulls out the tag. For the payment screen
 * it also builds an arguments bundle, and showFragment passes that bundle to loadFragment together
 * with the tag. getFragmentClass turns the tag into a fragment class. payType is read from the
 * intent and decides whether onPayFinished reports success.
 */
package com.evdavan.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.pay.PayManager;

/**
 * 支付界面控制器，该Activity采用Fragment外包展现形式，具体内容由内部Fragment控制，可对其进行扩展。<br/>
 */
public class PayActivity extends BaseActivity {

	private String fragmentTag;
	private int payType;
	private Bundle fragmentArgs = null;

	public static Intent createIntent(Context context,
			String fragmentTag) {
		final Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("extra_fragment_tag", fragmentTag);
		return intent;
	}
	
	/**
	 * Marks the launch as a recharge with payType 2. Intents from createIntent carry no payType,
	 * so readIntent falls back to 1, which is order payment.
	 */
	public static Intent createPaymentIntent(Context context,
			String fragmentTag) {
		final Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("extra_fragment_tag", fragmentTag);
		intent.putExtra("payType", 2);
		return intent;
	}

	@Override
	protected final Class<? extends Fragment> getFragmentClass(String tag) {
		// Any tag other than the two checked below yields null.
		Class<? extends Fragment> fragmentClass = null;
		if ("payRecordFragment".equals(tag)) {
			fragmentClass = PayRecordFragment.class;
		}
		if ("paymentFragment".equals(tag)) {
			fragmentClass = PaymentFragment.class;
		}
		return fragmentClass;
	}

	@Override
	protected final void showFragment() {
		loadFragment(fragmentTag, fragmentArgs);
	}

	@Override
	protected final void readIntent(Intent data) {
		fragmentTag = data.getStringExtra("extra_fragment_tag");
		if ("paymentFragment".equals(fragmentTag)) {
			payType = data.getIntExtra("payType", 1);
			fragmentArgs = new Bundle();
			fragmentArgs.putInt("payType", payType);
			// Only order payments (type 1) pass an order_forward_url on to the fragment; recharges
			// build their own URL there.
			if (payType == 1) {
				fragmentArgs.putString("order_forward_url",
						data.getStringExtra("order_forward_url"));
			}
		}
	}
	
	@Override
	public final void onPayFinished() {
		super.onPayFinished();
		// Only order payments report success here; recharges do not.
		if (payType == 1) {
			PayManager.ensureConfig().onPaySuccess();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the fragment tag goes through the saved state bundle.
		fragmentTag = savedInstanceState
				.getString("extra_fragment_tag");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("extra_fragment_tag", fragmentTag);
	}

}
