/*
 * Lets the user pick one of the locally saved accounts and log in with it. onInitData takes the
 * last login account as the starting selection. onResume reloads the saved list from
 * DatabaseManager into accountList, which the adapter inside the HiddenPopUp was given. Tapping
 * either account row opens that popup sized to the row width, and picking an item updates the
 * selection, name and icon. Removing an account clears a matching selection, then either reopens
 * the popup or switches to the start-account screen when none remain. Login runs
 * AccountActivationTask, whose result either continues through checkAndLogin or reopens
 * LoginActivity on a screen chosen by the account's platform.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.LoginFlow;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class SelectAccountFragment extends LoginOptionsFragment {

    @ResourceId(name = "lib_popup_window_anchor", type = "id")
    View popupAnchor;

    @ResourceId(name = "lib_platform_tip", type = "id")
    private ImageView platformIcon;

    @ResourceId(name = "lib_name", type = "id")
    TextView selectedAccountName;

    @ResourceId(name = "lib_selected_account_layout", type = "id")
    View selectedAccountLayout;

    @ResourceId(name = "lib_select_account_layout", type = "id")
    private View selectAccountLayout;

    @ResourceId(name = "lib_login_layout", type = "id")
    private View loginLayout;

    @ResourceId(name = "lib_local_login", type = "id")
    protected TextView localLoginButton;

    /** 选中账号 */
    Account selectedAccount;

    /** 账号列表 */
    List<Account> accountList;

    /**
     * Created on the first onResume that loads a non-null list, then reused; later resumes only
     * pass the list in.
     */
    private AccountAdapter accountAdapter;

    /** 选择账号的悬浮窗 */
    protected HiddenPopUp accountPopup;

    /**
     * Shows the selected account's icon and nickname. With no selection only the name is cleared,
     * so the icon keeps its last image.
     */
    final void refreshSelectedAccount() {
        if (selectedAccount != null) {
            setPlatformIcon(selectedAccount.getPlatform());
            selectedAccountName.setText(selectedAccount.getNick());
        } else {
            selectedAccountName.setText("");
        }
    }

    /**
     * Values -1 and 0 share one icon. Any value outside -1 to 3 leaves the current image
     * unchanged.
     */
    public final void setPlatformIcon(short platform) {
        switch (platform) {
        case -1:
        case 0:
            platformIcon.setImageResource(getResId("lib_platform_tip_173", "drawable"));
            break;
        case 1:
            platformIcon.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
            break;
        case 2:
            platformIcon.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
            break;
        case 3:
            platformIcon.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The open popup is hidden on a configuration change; its width was taken from the row
        // width at the time it opened.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.hidePopupWindow();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);

        accountPopup = new HiddenPopUp(mContext);
        // Starting selection from AccountManager. It can be null, and refreshSelectedAccount
        // handles that.
        selectedAccount = AccountManager.getInstance().getLoginAccount(mContext);
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();

        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        View v = layoutInflater.inflate(getResId("lib_fragment_select_account", "layout"), null);

        // Views must be injected before refreshSelectedAccount and the listeners use them.
        ViewInjector.injectAllViews(this, v);
        refreshSelectedAccount();
        setupListeners();
        // Only layout and background are set here; the adapter is attached in onResume.
        accountPopup.setListView(getResId("lib_listview_select_account", "layout"));
        accountPopup.setBackground(getResId("lib_select_account_pop_window_background", "drawable"));
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // accountList is filled in onResume, and position indexes that same list the
                // adapter shows.
                if (accountList != null) {
                    selectedAccount = accountList.get(position);
                    refreshSelectedAccount();
                    accountPopup.hidePopupWindow();
                }
            }
        });
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置popupwindow回到原来的大小
                accountPopup.setPopupWindowHeight(0);
            }
        });
        selectedAccountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountList != null && accountList.size() > 0) {
                    // Width is the row width plus 4 dp. From four accounts up, height is capped at
                    // four 50 dp rows, so 10 accounts still give 200 dp. With fewer than four no
                    // height is set here, and the dismiss listener resets it to 0 after each
                    // close.
                    accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dipToPx(mContext, 4));
                    if (accountList != null && accountList.size() >= 4) {
                        accountPopup.setPopupWindowHeight(DensityUtil.dipToPx(mContext, 50) * 4);
                    }
                    accountPopup.showAndHideInMiddle(popupAnchor);
                }
            }
        });
        selectAccountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountList != null && accountList.size() > 0) {
                    // Same opening and sizing as a tap on the selected-account row.
                    accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dipToPx(mContext, 4));
                    if (accountList != null && accountList.size() >= 4) {
                        accountPopup.setPopupWindowHeight(DensityUtil.dipToPx(mContext, 50) * 4);
                    }
                    accountPopup.showAndHideInMiddle(popupAnchor);
                }
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a selection only a toast is shown and no task starts.
                if (selectedAccount == null) {
                    ToastUtil.show(mContext, getResString("SelectAccountFragment_1"));
                } else {
                    if (NetworkChecker.getInstance(mContext).checkNetwork()) {
                        new AccountActivationTask().execute();
                    }
                }
            }
        });
        localLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Platform 0 is the local login path.
                loginWithPlatform((short) 0);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext);
        // A null result from the database leaves the previous list and adapter unchanged.
        List<Account> accountList = databaseManager.getAccountList();
        if (accountList != null) {
            // After the first load the existing list object is refilled instead of replaced, so
            // whatever was given that object sees the new entries.
            if (this.accountList == null) {
                this.accountList = accountList;
            } else {
                this.accountList.clear();
                this.accountList.addAll(accountList);
            }

            if (accountAdapter == null) {
                accountAdapter = new AccountAdapter(mContext, this.accountList);
                accountAdapter.setListener(new AccountAdapter.AccountRemovedListener() {

                    @Override
                    public void onAccountRemoved(Account account) {
                        // Matched by user id. When the removed record is the selection, the icon
                        // goes back to platform 0, the name is cleared and the selection becomes
                        // null.
                        if (selectedAccount != null && selectedAccount.getUserId() == account.getUserId()) {// 选中项被删除
                            setPlatformIcon((short) 0);
                            selectedAccountName.setText("");
                            selectedAccount = null;
                        }
                        // This reads the list captured when the listener was created. It is the
                        // same object the field got on that first load, because the adapter is
                        // only built when the field was still null.
                        if (accountList == null || accountList.size() == 0) {// 没有账号记录
                            accountPopup.hidePopupWindow();
                            switchFragment("START_ACCOUNT_FRAGMENT", null);
                        } else {// 还有其他账号记录
                            // Reopens the popup with the same sizing as a row tap. The next block
                            // repeats the opening only if the popup is not showing after this.
                            if (accountList != null && accountList.size() > 0) {
                                accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dipToPx(mContext, 4));
                                if (accountList != null && accountList.size() >= 4) {
                                    accountPopup.setPopupWindowHeight(DensityUtil.dipToPx(mContext, 50) * 4);
                                }
                                accountPopup.showAndHideInMiddle(popupAnchor);
                            }
                            if (!accountPopup.isShowing()) {
                                if (accountList != null && accountList.size() > 0) {
                                    accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dipToPx(mContext, 4));
                                    if (accountList != null && accountList.size() >= 4) {
                                        accountPopup.setPopupWindowHeight(DensityUtil.dipToPx(mContext, 50) * 4);
                                    }
                                    accountPopup.showAndHideInMiddle(popupAnchor);
                                }
                            }
                        }
                    }
                });
                accountPopup.setAdapter(accountAdapter);
            } else {
                // Later resumes hand the refreshed list to the existing adapter.
                accountAdapter.setAccounts(this.accountList);
            }
        }
    }

    /**
     * Logs in the selected saved account off the main thread, behind a loading dialog the user can
     * cancel.
     */
    final class AccountActivationTask extends AsyncTask<Integer, Integer, Short> {

        private Dialog progressDialog;

        @Override
        protected Short doInBackground(Integer... params) {
            LoginFlow loginFlow = LoginFlow.getInstance();
            // selectedAccount is read at the time the task runs in the background.
            return loginFlow.loginSavedAccount(mContext, selectedAccount);
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 1 continues with checkAndLogin. Any other value depends on the platform: 0 opens the
            // local login screen prefilled with the user name, -1 only shows a toast, and any
            // other platform opens the third-party login screen.
            if (result == 1) {
                checkAndLogin();
            } else {
                if (selectedAccount.getPlatform() == 0) {
                    LoginActivity.startWithAccount(mContext, "LOCAL_LOGIN_FRAGMENT", selectedAccount.getPlatform(), selectedAccount.getUserName());
                } else if (selectedAccount.getPlatform() == -1) {
                    ToastUtil.show(mContext, getResString("SelectAccountFragment_3"));
                } else {
                    LoginActivity.startForResult(mContext, "THIRD_LOGIN_FRAGMENT", selectedAccount.getPlatform());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                // The dialog text is the nickname followed by a resource string. Its button
                // dismisses the dialog and cancels the task.
                progressDialog = DialogUtil.createLoadingDialog(mContext, selectedAccount.getNick() + getResString("SelectAccountFragment_2"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute,
                        // so no login result is handled.
                        cancel(true);
                    }
                });
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

    }

}
