/*
 * Shows an activation screen for the account that is currently logged in, with its nickname set in
 * bold red inside the description text. The submit button checks that the trimmed code is not
 * empty, then runs ActivateTask, which sends the code to ApiClient.checkVerificationCode on a
 * background thread. On success the account is marked active and saved, a "login" report is sent,
 * the core platform is told of the login, and the activity finishes with RESULT_OK. The back key
 * and the change-account button both log out and reopen the entry screen that matches the platform
 * login type.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class GameActivateFragment extends BaseFragment {

	@ResourceId(name = "lib_activation_desc", type = "id")
	private TextView activationDesc;
	@ResourceId(name = "lib_input_activation_num", type = "id")
	EditText activationNumInput;
	@ResourceId(name = "lib_submit", type = "id")
	private Button submitButton;
	@ResourceId(name = "lib_change_other_account", type = "id")
	private Button changeAccountButton;
	/**
	 * Read from the "isAutoLogin" argument. When it is true, a successful activation also calls
	 * finishLogin so the game receives the result.
	 */
	private boolean autoLogin;

	@Override
	public void onBackPressed() {
		// Logs out first, then picks the entry screen by login type: 0 opens StartAccountActivity,
		// and 1 and 2 open LoginActivity with the named start fragment. Any other value opens
		// nothing and only finishes this activity.
		EvdavanPlatform.getInstance().logoutAccount(mContext);
		switch (EvdavanPlatform.getInstance().getPlatformLoginType()) {
		case 0:
			StartAccountActivity.start(mContext);
			break;
		case 1:
			LoginActivity.startEvdavanLogin(mContext, "LOCAL_LOGIN_FRAGMENT");
			break;
		case 2:
			LoginActivity.startTortatixLogin(mContext, "THIRD_LOGIN_FRAGMENT");
			break;
		default:
			break;
		}
		getActivity().finish();
	}

	@Override
	protected void onInitData() {
		// With no arguments, autoLogin keeps its default of false.
		if (getArguments() != null) {
			autoLogin = getArguments().getBoolean("isAutoLogin");
		}
	}

	@Override
	protected View onInitView(View view) {
		setBackgroundTransparent();
		View layout = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_game_activate", "layout"), null);
		ViewInjector.inject(this, layout);
		Account account = mCorePlatform.getLoginAccount(mContext);
		// The highlight range is found with indexOf on the joined text. For example, if the first
		// resource string is 6 characters long and the nick is "Ann", the span covers 6 to 9. If
		// the nick also occurs inside the first string, that earlier match is the one coloured.
		String text = getResString("GameActivateFragment_1") + account.getNick() + getResString("GameActivateFragment_2");
		int firstIndex = text.indexOf(account.getNick());
		int lastIndex = firstIndex + account.getNick().length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the nickname from taking on
		// the colour or the bold style.
		style.setSpan(new ForegroundColorSpan(Color.RED), firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		activationDesc.setText(style);

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String activationNum = activationNumInput.getText().toString().trim();
				boolean check = true;
				// A blank code only shows a toast, and no task is started.
				if (TextUtils.isEmpty(activationNum)) {
					ToastUtil.show(mContext, getResString("GameActivateFragment_3"));
					check = false;
				}
				if (check) {
					new ActivateTask(activationNum).execute();
				}
			}
		});

		// Does the same logout and screen choice as onBackPressed.
		changeAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EvdavanPlatform.getInstance().logoutAccount(mContext);
				switch (EvdavanPlatform.getInstance().getPlatformLoginType()) {
				case 0:
					StartAccountActivity.start(mContext);
					break;
				case 1:
					LoginActivity.startEvdavanLogin(mContext, "LOCAL_LOGIN_FRAGMENT");
					break;
				case 2:
					LoginActivity.startTortatixLogin(mContext, "THIRD_LOGIN_FRAGMENT");
					break;
				default:
					break;
				}
				getActivity().finish();
			}
		});

		return layout;
	}

	final class ActivateTask extends BaseTask {

		private String activationNum;

		public ActivateTask(String activationNum) {
			super(mContext, getResString("GameActivateFragment_4"));
			this.activationNum = activationNum;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			ApiClient apiClient = new ApiClient(mContext);
			// Runs after execute(), off the UI thread. The object returned by the verification
			// call becomes the task's result.
			return apiClient.checkVerificationCode(activationNum);
		}

		@Override
		protected final void onSuccess(BaseResult baseResult) {
			// The saved account is flagged active before the report and onLoginSuccess run, so
			// later reads see the activated state.
			Account account = mCorePlatform.getLoginAccount(mContext);
			account.setActiveState(true);
			AccountManager.getInstance();
			AccountManager.saveAccount(mContext, account);
			ReportManager.getInstance().report(mContext, "login");
			mCorePlatform.onLoginSuccess(mContext);
			// The activity is finished before finishLogin runs, so the game callback comes after
			// the screen closes.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			if (autoLogin) {// 激活成功后应该回调结果给游戏
				EvdavanPlatform.getInstance().finishLogin(mContext, 1);
			}
		}
	}
}
