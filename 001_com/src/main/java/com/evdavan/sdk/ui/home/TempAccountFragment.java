/*
 * Shows the home panel for a temporary account: its nickname, a logout button, and buttons that
 * upgrade it by phone, by email or through one of three third-party logins. Phone and email start
 * a RegisterActivity flow for a result through the host activity, with request codes 5 and 4. The
 * third-party buttons open LoginActivity with platform codes 2, 1 and 3. onActivityResult moves to
 * ACCOUNT_FRAGMENT when an upgrade returns a matching success code.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.RegisterActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.util.ViewInjector;

public class TempAccountFragment extends BaseFragment{
	@ResourceId(name = "lib_acount_exit", type = "id")
	private Button logoutButton;
	@ResourceId(name = "lib_account_username", type = "id")
	private TextView usernameText;
	@ResourceId(name = "lib_perfect_by_phone", type = "id")
	private ImageButton phoneButton;
	@ResourceId(name = "lib_perfect_by_email", type = "id")
	private ImageButton emailButton;
	@ResourceId(name = "lib_perfect_by_sina", type = "id")
	private ImageButton sinaButton;
	@ResourceId(name = "lib_perfect_by_qq", type = "id")
	private ImageButton qqButton;
	@ResourceId(name = "lib_perfect_by_pwrd", type = "id")
	private ImageButton pwrdButton;
	@ResourceId(name = "lib_delete_main_layout", type = "id")
	private View deleteLayout;

	private Account account;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 on request 5 (phone) or 4 (email) switches to the regular account screen,
		// and result 2 on request 3 does the same. Every result is still passed on to the
		// superclass afterwards.
		if (resultCode == 1 && (requestCode == 5 || requestCode == 4)) {
			switchFragment("ACCOUNT_FRAGMENT",null);
		}

		if (resultCode == 2 && requestCode == 3) {
			switchFragment("ACCOUNT_FRAGMENT",null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		// Account snapshot used only for the name; a null account leaves the layout's username
		// text as inflated.
		this.account = this.mCorePlatform.getCurrentAccount(this.mContext);
	}

	@Override
	protected View onInitView(View container) {
		View view = this.mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_temp_account"), null);
		ViewInjector.inject(this, view);

		if (this.account != null) {
			this.usernameText.setText(this.account.getNick());
		}
		this.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs out, opens the start screen and finishes the host activity so this panel
				// cannot be reached again with back.
				EvdavanPlatform.getInstance().logoutAccount(TempAccountFragment.this.mContext);
				StartAccountActivity.start(TempAccountFragment.this.mContext);
				getActivity().finish();
			}
		});
		this.phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = RegisterActivity.createUpdateTempAccountIntent(TempAccountFragment.this.mContext, 1);
				TempAccountFragment.this.getActivity().startActivityForResult(intent, 5);
			}
		});
		this.emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = RegisterActivity.createUpdateTempAccountIntent(TempAccountFragment.this.mContext, 2);
				TempAccountFragment.this.getActivity().startActivityForResult(intent, 4);
			}
		});
		this.sinaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The short codes 2, 1 and 3 match the platform codes that PersonHomeFragment uses
				// for the sina, qq and pwrd badges.
				LoginActivity.startAccountTypeComplete(TempAccountFragment.this.mContext, "THIRD_LOGIN_FRAGMENT", (short) 2);
			}
		});
		this.qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.startAccountTypeComplete(TempAccountFragment.this.mContext, "THIRD_LOGIN_FRAGMENT", (short) 1);
			}
		});
		this.pwrdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.startAccountTypeComplete(TempAccountFragment.this.mContext, "THIRD_LOGIN_FRAGMENT", (short) 3);
			}
		});
		return view;
	}
}
