/*
 * Abstract screen for entering a code sent to the phone number or email passed in the "account"
 * argument; subclasses supply sendAuthCode, verifyCode and onVerifySuccess. onInitData reads the
 * account and, for a phone number, registers an SMS receiver that fills in the code field.
 * onInitView injects the annotated views, sets the tip text, wires the three listeners and starts
 * the resend countdown. The listeners run SendCodeTask and VerifyCodeTask, whose results go
 * through BaseTask.handleResult, and onDestroy unregisters the receiver.
 */
package com.evdavan.sdk.ui;

import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.common.SMSReceiver;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 验证码类<br>
 * 包括短信(手机号)和邮件(邮箱)两种情况
 */
public abstract class VerificationFragment extends BaseFragment {

	/**
	 * 输入的验证码变量
	 */
	@ResourceId(name = "lib_verification_code", type = "id")
	EditText codeInput;
	/**
	 * 重新发送验证码
	 */
	@ResourceId(name = "lib_again_send", type = "id")
	Button resendButton;

	/**
	 * 带入的手机号或者邮箱号
	 */
	protected String account;
	/**
	 * 提示的文字
	 */
	@ResourceId(name = "lib_phonenum_tips", type = "id")
	private TextView tipsView;

	/**
	 * 显示的手机号或邮箱号
	 */
	@ResourceId(name = "lib_phonenum", type = "id")
	private TextView phoneNumberView;

	/**
	 * 确认按钮
	 */
	@ResourceId(name = "lib_confirm", type = "id")
	private Button confirmButton;

	/**
	 * Set only for phone accounts; onDestroy unregisters it only in that case.
	 */
	private SMSReceiver smsReceiver;

	Handler handler = new Handler();
	/**
	 * 一分钟倒计时，每秒更新重新发送验证码按钮的文字<br>
	 * 倒计时结束后重新发送按钮可用，并置文字为“重新发送”
	 */
	Runnable countdownTask = new Runnable() {

		// Counts down from 60 through 0, one step per second, so the button shows 61 values before
		// the next tick re-enables it. The count then resets to 60 for the next run.
		private int remainingSeconds = 60;

		public final void run() {
			if (remainingSeconds >= 0) {
				resendButton.setText(remainingSeconds + " 秒");
				remainingSeconds--;
				handler.postDelayed(this, 1000);
			} else {
				remainingSeconds = 60;
				resendButton.setEnabled(true);
				resendButton.setText("重新发送");

			}
		}

	};

	private SMSReceiver.OnAuthCodeListener smsCallback = new SMSReceiver.OnAuthCodeListener() {

		public final void onAuthCodeReceived(String authCode) {
			codeInput.setText(authCode);
		}
	};

	/**
	 * 验证验证码是否合法
	 * 
	 * @param account
	 * @param code
	 * @return BaseResult
	 */
	protected abstract BaseResult<?> verifyCode(String account, String code);

	/**
	 * 验证成功结果反馈
	 * 
	 * @param account
	 */
	protected abstract void onVerifySuccess(String account);

	/**
	 * 请求后台发送短信或邮件
	 * 
	 * @param account
	 * @return
	 */
	protected abstract BaseResult<?> sendAuthCode(String account);

	/**
	 * 读取带入的账号，手机号时注册短信接收
	 */
	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			account = getArguments().getString("account");
		}
		if (AccountTypeUtil.isPhoneNumber(account)) {
			smsReceiver = new SMSReceiver(smsCallback);
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Maximum priority places this receiver ahead of lower-priority receivers of the SMS
			// broadcast.
			filter.setPriority(Integer.MAX_VALUE);
			this.mContext.registerReceiver(this.smsReceiver, filter);
		}
	}

	/**
	 * 绑定视图
	 * 
	 * @param parentView
	 */
	@Override
	protected View onInitView(View parentView) {
		View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_verification", "layout"), null);
		ViewInjector.inject(this, contentView);
		// Any account not recognised as an email, including null, gets the phone tip.
		if (AccountTypeUtil.isEmail(account)) {
			tipsView.setText(getResString("lib_send_authcode_tips2"));
		} else {
			tipsView.setText(getResString("lib_send_authcode_tips1"));
		}
		// A coloured %s placeholder is appended to the resource text, and format puts the account
		// into it, so the account appears highlighted after the tip.
		phoneNumberView
				.setText(Html.fromHtml(String.format(getResString("lib_send_authcode_tips") + "<font color = '#d45c51'>%s</font>", account)));

		tipsView.setOnClickListener(new BackClickListener(this));
		resendButton.setOnClickListener(new SendCodeClickListener(this));
		confirmButton.setOnClickListener(new ConfirmClickListener(this));

		// The button is disabled and the countdown started as soon as the view is built, without
		// running SendCodeTask here.
		resendButton.setEnabled(false);
		handler.postDelayed(this.countdownTask, 0L);
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.smsReceiver != null)
			this.mContext.unregisterReceiver(this.smsReceiver);
	}

	/**
	 * 发送验证码异步请求
	 */
	final class SendCodeTask extends BaseTask {
		public SendCodeTask() {
			// Because cancelable is false, BaseTask shows no loading dialog, so the empty message
			// is never displayed.
			super(mContext, "", false);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return sendAuthCode(account);
		}
	}

	/**
	 * 验证验证码异步请求
	 */
	final class VerifyCodeTask extends BaseTask {
		private String code;

		public VerifyCodeTask(String code) {
			// This task keeps the default cancelable dialog, which shows its message while
			// verification runs.
			super(mContext, "正在验证验证码...");
			this.code = code;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return verifyCode(account, code);
		}

		@Override
		protected final void onSuccess(BaseResult<?> result) {
			onVerifySuccess(account);
		}

		@Override
		protected final void showResultMessage(BaseResult<?> result) {
			ToastUtil.show(mContext, "验证失败，请检查验证码！");
		}
	}

}
