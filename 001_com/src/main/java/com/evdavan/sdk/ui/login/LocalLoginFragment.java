/*
 * Runs the username and password login screen, prefilling the account from the "account" argument.
 * Forgot-password and register both open RegisterActivity, with modes 1 and 0. The login button
 * runs LocalLoginTask only when both trimmed fields are non-empty and the network is available.
 * The task calls LoginFlow.loginWithPassword in the background. On success it reports "login",
 * then either opens GameActivateActivity with request code 11 for an inactive account, or
 * completes the login, sets RESULT_OK and goes back. Typed text and focus are carried across
 * configuration changes through the save and restore hooks.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.LoginFlow;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class LocalLoginFragment extends BaseFragment {

	@ResourceId(name = "lib_account", type = "id")
	EditText accountInput;
	@ResourceId(name = "lib_password", type = "id")
	EditText passwordInput;
	@ResourceId(name = "lib_forget_password", type = "id")
	private TextView forgetPasswordView;
	@ResourceId(name = "lib_register", type = "id")
	private Button registerButton;
	@ResourceId(name = "lib_login_button", type = "id")
	private Button loginButton;
	/**
	 * Holds the prefilled name from the arguments, and later the typed text saved before a
	 * configuration change. password and the two focus flags are used only by save and restore.
	 */
	private String account;
	private String password;
	/**
	 * Taken from "isEvdavanLoginUnique". When it is true, the back key hides the platform and a
	 * successful active login calls finishLogin.
	 */
	private boolean evdavanLoginUnique;
	private boolean restoreAccountFocus;
	private boolean restorePasswordFocus;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (evdavanLoginUnique) {// 从老虎账号直接登录时，登录界面直接显示为老虎登录界面，此时按返回键应该直接退出老虎登录框架到桌面
			EvdavanPlatform.getInstance().platformHidden(mContext);
		}
	}

	@Override
	protected void onInitData() {
		// Marks the landscape and portrait layouts as different. Input state is carried over by
		// saveDataBeforeConfigurationChanged and restoreDataFromLastConfiguration below.
		setIsSameLayoutBetweenLandAndPort(false);

		if (getArguments() != null) {
			account = getArguments().getString("account");
			evdavanLoginUnique = getArguments().getBoolean("isEvdavanLoginUnique");
		}
	}

	@Override
	protected void onInitTitle(boolean isLandScape) {
		// Passes true to the base title setup whatever the orientation argument is.
		super.onInitTitle(true);
		mTitleReturnTextView.setText(getResString("LocalLoginFragment_1"));
	}

	@Override
	protected View onInitView(View view) {
		View layout = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);
		ViewInjector.inject(this, layout);
		if (!TextUtils.isEmpty(account)) {
			accountInput.setText(account);
		}

		forgetPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.startForResult(mContext, 1);
			}
		});
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.startForResult(mContext, 0);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mAccount = accountInput.getText().toString().trim();
				String mPassword = passwordInput.getText().toString().trim();
				// The marker string is checked before the empty-field test. Typing it shows the
				// SDK version resource in a toast instead of logging in.
				if ("老虎SDK-Version".equals(mAccount)) {
					ToastUtil.show(mContext, "老虎SDK-Version:" + getResString("lib_laohusdk_version"));
				} else if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPassword)) {
					NetworkChecker checker = NetworkChecker.getInstance(mContext);
					// With no network the click does nothing further, and no toast is shown here.
					if (checker.isNetworkAvailable()) {
						new LocalLoginTask(mContext, mAccount, mPassword).execute();
					}
				} else {
					ToastUtil.show(mContext, getResString("LocalLoginFragment_2"));
				}
			}
		});
		return layout;
	}

	final class LocalLoginTask extends BaseTask {

		private String account;
		private String password;

		public LocalLoginTask(Context context, String account, String password) {
			// The resource string is passed to BaseTask together with the context.
			super(context, getResString("LocalLoginFragment_3"));
			this.account = account;
			this.password = password;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			LoginFlow.getInstance();
			return LoginFlow.loginWithPassword(mContext, account, password);
		}

		@Override
		protected final void onSuccess(BaseResult baseResult) {
			ReportManager.getInstance().report(mContext, "login");
			Account acc = mCorePlatform.getLoginAccount(mContext);
			// The login result is read back from the core platform rather than from baseResult. An
			// inactive account is sent to activation and onLoginSuccess is not called.
			if (!acc.getActiveState()) {
				Intent intent = new Intent(mContext, GameActivateActivity.class);
				getActivity().startActivityForResult(intent, 11);
			} else {
				mCorePlatform.onLoginSuccess(mContext);
				// When the Evdavan login screen is the only entry point, finishLogin sends the
				// result to the game before this fragment goes back.
				if (evdavanLoginUnique) {
					EvdavanPlatform.getInstance().finishLogin(mContext, 1);
				}
				getActivity().setResult(Activity.RESULT_OK);
				goBack();
			}
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// Empty fields are stored as "", so restore skips setText for them and does not overwrite
		// a field with empty text.
		if (!TextUtils.isEmpty(accountInput.getText())) {
			account = accountInput.getText().toString();
		} else {
			account = "";
		}
		restoreAccountFocus = accountInput.isFocused();

		if (!TextUtils.isEmpty(passwordInput.getText())) {
			password = passwordInput.getText().toString();
		} else {
			password = "";
		}
		restorePasswordFocus = passwordInput.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		if (!TextUtils.isEmpty(account)) {
			accountInput.setText(account);
		}
		// Focus is requested for the account field first, then the password field. If both flags
		// are set, the password field ends up focused.
		if (restoreAccountFocus) {
			accountInput.requestFocus();
		}

		if (!TextUtils.isEmpty(password)) {
			passwordInput.setText(password);
		}
		if (restorePasswordFocus) {
			passwordInput.requestFocus();
		}
	}
}
