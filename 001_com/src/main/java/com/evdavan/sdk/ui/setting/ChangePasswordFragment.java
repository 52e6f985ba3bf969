/*
 * Validates an old, new and confirmed password and sends a change request. On click all three
 * fields are trimmed and checked in order: none may be empty, old and new must each be 6 to 16
 * characters, and confirm must equal new. Only if every check passes, an account was found and the
 * network is connected does ChangePasswordTask run ApiClient.changePassword in the background; on
 * success it shows a toast and goes back. The text and focus of each field are copied into the
 * saved fields before a configuration change and put back after it.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class ChangePasswordFragment extends BaseFragment {

	/**
	 * These views are null until ViewInjector.inject in onInitView fills them from the layout ids.
	 */
	@ResourceId(name = "lib_oldpwd", type = "id")
	private EditText oldPassword;
	@ResourceId(name = "lib_newpwd", type = "id")
	private EditText newPassword;
	@ResourceId(name = "lib_checknewpwd", type = "id")
	private EditText confirmPassword;
	@ResourceId(name = "lib_confirm", type = "id")
	private Button confirmButton;

	/**
	 * Read once in onInitData; if it is null, a click still validates but never sends a request.
	 */
	private Account account;

	/**
	 * Hold field text and focus across a configuration change; written by
	 * saveDataBeforeConfigurationChanged and read by restoreDataFromLastConfiguration.
	 */
	private String savedOldPassword;
	private String savedNewPassword;
	private String savedConfirmPassword;

	private boolean savedOldFocused;
	private boolean savedNewFocused;
	private boolean savedConfirmFocused;

	@Override
	protected void onInitData() {
		account = mCorePlatform.getCurrentAccount(mContext);
	}

	@Override
	protected void onInitTitle(boolean showReturn) {
		// Always passes true, whatever argument it was given.
		super.onInitTitle(true);
		mTitleReturnTextView.setText(getResString("ModifyPasswordFragment_2"));
	}

	@Override
	protected View onInitView(View parent) {
		View mainView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifypwd", "layout"), null);
		ViewInjector.inject(this, mainView);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Trimming happens before the length checks, so " abc123 " counts as 6 characters.
				String oldPasswordStr = oldPassword.getText().toString().trim();
				String newPasswordStr = newPassword.getText().toString().trim();
				String confirmStr = confirmPassword.getText().toString().trim();
				// This flag becomes true only when every check passes.
				boolean hasUntruelyParam = false;
				if (AccountTypeUtil.isEmpty(oldPasswordStr) || AccountTypeUtil.isEmpty(newPasswordStr) || AccountTypeUtil.isEmpty(confirmStr)) {
					ToastUtil.show(mContext, getResString("ModifyPasswordFragment_3"));
				} else if (oldPasswordStr.length() < 6 || oldPasswordStr.length() > 16 || newPasswordStr.length() < 6 || newPasswordStr.length() > 16) {
					ToastUtil.show(mContext, getResString("ModifyPasswordFragment_4"));
				} else if (!newPasswordStr.equals(confirmStr)) {
					ToastUtil.show(mContext, getResString("ModifyPasswordFragment_5"));
				} else {
					hasUntruelyParam = true;
				}
				if (hasUntruelyParam && account != null) {
					NetworkChecker networkChecker = NetworkChecker.getInstance(mContext);
					// When there is no connection, nothing further happens in this listener.
					if (networkChecker.isConnected()) {
						new ChangePasswordTask(mContext, oldPasswordStr, newPasswordStr).execute();
					}
				}
			}
		});
		return mainView;
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		if (!TextUtils.isEmpty(savedOldPassword)) {
			oldPassword.setText(savedOldPassword);
		}
		// Focus is requested for old, then new, then confirm, so if more than one flag were set
		// the last request would win.
		if (savedOldFocused) {
			oldPassword.requestFocus();
		}

		if (!TextUtils.isEmpty(savedNewPassword)) {
			newPassword.setText(savedNewPassword);
		}
		if (savedNewFocused) {
			newPassword.requestFocus();
		}

		if (!TextUtils.isEmpty(savedConfirmPassword)) {
			confirmPassword.setText(savedConfirmPassword);
		}
		if (savedConfirmFocused) {
			confirmPassword.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// Empty text is saved as "", which the restore step then skips.
		if (!TextUtils.isEmpty(oldPassword.getText().toString())) {
			savedOldPassword = oldPassword.getText().toString();
		} else {
			savedOldPassword = "";
		}
		savedOldFocused = oldPassword.isFocused();

		if (!TextUtils.isEmpty(newPassword.getText().toString())) {
			savedNewPassword = newPassword.getText().toString();
		} else {
			savedNewPassword = "";
		}
		savedNewFocused = newPassword.isFocused();

		if (!TextUtils.isEmpty(confirmPassword.getText().toString())) {
			savedConfirmPassword = confirmPassword.getText().toString();
		} else {
			savedConfirmPassword = "";
		}
		savedConfirmFocused = confirmPassword.isFocused();

	}

	/** 修改密码任务 */
	final class ChangePasswordTask extends BaseTask {
		/**
		 * Trimmed values copied from the click handler.
		 */
		private String oldPassword;
		private String newPassword;

		public ChangePasswordTask(Context context, String oldPassword, String newPassword) {
			super(context, ChangePasswordFragment.this.getResString("ModifyPasswordFragment_6"));
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Uses the fragment's account captured in onInitData; the returned object goes back to
			// BaseTask.
			return new ApiClient(ChangePasswordFragment.this.mContext).changePassword(account, oldPassword, newPassword);
		}

		@Override
		protected final void onSuccess(BaseResult<?> result) {
			// Shows a resource text and closes this screen.
			ToastUtil.show(ChangePasswordFragment.this.mContext, ChangePasswordFragment.this.getResString("ModifyPasswordFragment_7"));
			ChangePasswordFragment.this.goBack();
		}
	}

}
