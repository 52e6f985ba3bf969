/*
 * Starts the SMS PaymentActivity for one order and reports the outcome once it closes. onCreate
 * fills a bundle from PayManager's pay parameters and config (user, price, description, server,
 * orientation) plus the order id from the start intent. It then launches the activity for request
 * 1000. onActivityResult maps the reply to payResult, 2 for success and 3 for failure or cancel,
 * and finishes. onDestroy hands payResult to notifyPayResult.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.util.ToastUtil;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

public class UnicomPayActivity extends Activity {
	private Context context = this;
	private int payResult = 0;
	private UnicomPayParams payParams;
	public String remark = "";
	public String playerName = "<游戏提供商填写>";
	private int errorType = 0;

	public static void start(Context context, long orderId) {
		Intent starter = new Intent(context, UnicomPayActivity.class);
		starter.putExtra("order_id", orderId);
		context.startActivity(starter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A result code of 0, as sent on cancel, counts as failure without the reply data being
		// read.
		if (0 == resultCode) {
			payResult = 3;
			finish();
		} else {
			switch (requestCode) {
			case 1000:
				// The "result" extra is 0 on success. A missing extra defaults to 1, which counts
				// as failure and shows "errorstr".
				if (result.getIntExtra("result", 1) == 0) {
					ToastUtil.show(context, "购买成功");
					payResult = 2;
				} else {
					String error = result.getStringExtra("errorstr");
					errorType = 1;
					ToastUtil.show(context, "" + error);
					payResult = 3;
				}
				break;
			default:
				break;
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing order id becomes 0.
		long orderId = getIntent().getLongExtra("order_id", 0);
		payParams = PayManager.ensureConfig().getPayParams();
		if (PayManager.ensureConfig().getPayParams() != null) {
			Intent intent = new Intent(context, PaymentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("softcode", payParams.getSoftCode());
			bundle.putCharSequence("keys", payParams.getKeys());
			bundle.putCharSequence("company", payParams.getCompany());
			boolean horizontal = true;
			// Orientation codes 1 and 2 keep landscape and 3 and 4 force portrait. Any other value
			// follows the current device configuration.
			switch (PayManager.ensureConfig().getScreenOrientation()) {
			case 1:
			case 2:
				break;
			case 3:
			case 4:
				horizontal = false;
				break;
			default:
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					horizontal = false;
				}
				break;
			}
			bundle.putBoolean("ui_horizontal", horizontal);
			bundle.putCharSequence("customer", ""
					+ PayManager.ensureConfig().getUserId());
			bundle.putCharSequence("orderno", "" + orderId);
			bundle.putCharSequence("softgood",
					PayManager.ensureConfig().getDescription());
			bundle.putCharSequence("money", "" + PayManager.ensureConfig().getPrice());
			bundle.putCharSequence("gamename", payParams.getGameName());
			bundle.putCharSequence("softserver", "" + PayManager.ensureConfig().getServerId());
			bundle.putCharSequence("playername", playerName);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1000);
		} else {
			// Without pay parameters the activity closes at once, and onDestroy reports failure
			// (3).
			payResult = 3;
			ToastUtil.show(context, "联通支付参数传递错误！");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayManager.ensureConfig().notifyPayResult(payResult);
	}
}
