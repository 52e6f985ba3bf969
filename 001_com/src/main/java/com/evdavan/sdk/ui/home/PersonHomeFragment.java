/*
 * Builds and maintains the signed-in user's home panel. It shows the nickname, avatar and
 * login-platform badge, a business count, forum grade and score, and the user's games. Its buttons
 * open settings, messages, community screens, payment account binding or logout. onInitData
 * registers the fragment with AccountManager and takes a snapshot of the current account and its
 * game list; onInitView inflates the layout, injects the annotated views and wires the click
 * handlers. Each onResume starts up to three background tasks whose callbacks write back into the
 * views and into businessCount, while onDetach removes the listeners and onDestroy clears pay
 * records and resets the core platform.
 */
package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.PayManagerBase;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.AvatarLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.login.LoginActivity;
import com.evdavan.sdk.ui.login.StartAccountActivity;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.ui.setting.SettingActivity;
import com.evdavan.sdk.ui.view.CustomHorizontalView;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

/**
 * Implements both AccountManager callbacks so that account changes redraw the header and refresh
 * events redraw the message hint.
 */
public class PersonHomeFragment extends BaseFragment implements AccountManager.AccountDataListener, AccountManager.RefreshListener {
    /**
     * Account captured in onInitData. The recharge and detail handlers skip their pay call while
     * it is null, whereas the forum-info handler re-reads the current account on each click.
     */
    Account account;
    @ResourceId(name = "lib_set_account", type = "id")
    private Button settingButton;
    @ResourceId(name = "lib_acount_exit", type = "id")
    private Button logoutButton;
    @ResourceId(name = "lib_account_avatar", type = "id")
    private ImageView avatarImage;
    @ResourceId(name = "lib_account_username", type = "id")
    private TextView usernameText;
    @ResourceId(name = "lib_message_layout", type = "id")
    private View messageLayout;
    @ResourceId(name = "lib_message_remind_info", type = "id")
    private TextView messageRemindText;
    @ResourceId(name = "lib_new_message_icon", type = "id")
    private ImageView newMessageIcon;
    @ResourceId(name = "lib_business_status", type = "id")
    private TextView businessStatusText;
    @ResourceId(name = "lib_business_rechage", type = "id")
    private TextView rechargeText;
    @ResourceId(name = "lib_business_detail", type = "id")
    private Button businessDetailButton;
    @ResourceId(name = "lib_game_layout", type = "id")
    private CustomHorizontalView gameLayout;
    @ResourceId(name = "lib_forum_grade", type = "id")
    private TextView gradeText;
    @ResourceId(name = "lib_forum_score", type = "id")
    private TextView scoreText;
    @ResourceId(name = "lib_forum_info", type = "id")
    private Button forumInfoButton;
    @ResourceId(name = "lib_forum_collection", type = "id")
    private Button collectionButton;
    @ResourceId(name = "lib_forum_subject", type = "id")
    private Button subjectButton;

    @ResourceId(name = "lib_my_promotion_layout", type = "id")
    private View promotionLayout;
    @ResourceId(name = "lib_promotion_button", type = "id")
    private Button promotionButton;

    @ResourceId(name = "lib_delete_main_layout", type = "id")
    private View deleteLayout;
    /**
     * Root of the inflated layout, returned from onInitView and scrolled back to the top after
     * configuration changes.
     */
    private ScrollView scrollView;
    /**
     * Games of the account at init time; the game row is only filled when this is non-null and
     * non-empty.
     */
    private ArrayList<Game> gameList;
    private GameIconAdapter gameAdapter;
    /**
     * -1 marks that no count has been loaded yet, which onResume treats as a reason to fetch;
     * after the first success it holds the server value.
     */
    private int businessCount = -1;

    /**
     * Passes the given account to ApiClient.deleteAccount in the background and uses the outcome
     * only to toggle the promotion block: visible on success, gone on failure. The empty overrides
     * below swallow result messages and network errors, so the user sees nothing from this task.
     */
    private final class AccountUpdateTask extends BaseTask {
        private Account account;

        private AccountUpdateTask(Account account) {
            super(PersonHomeFragment.this.mContext, "", false);
            this.account = account;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return new ApiClient(PersonHomeFragment.this.mContext).deleteAccount(this.account);
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            PersonHomeFragment.this.promotionLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onFailure(BaseResult<?> result) {
            PersonHomeFragment.this.promotionLayout.setVisibility(View.GONE);
        }

        @Override
        protected final void showResultMessage(BaseResult<?> baseResult) {
        }

        @Override
        protected final void showNetworkError() {
        }
    }

    /**
     * Fetches a count through getUnreadMessageCount for the given account and renders it into the
     * business status line.
     */
    private final class BusinessStatusTask extends BaseTask {
        private Context context;
        private Account account;

        public BusinessStatusTask(Context context, Account account) {
            super(PersonHomeFragment.this.mContext, "", false);
            this.context = context;
            this.account = account;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return new ApiClient(this.context).getUnreadMessageCount(this.account);
        }

        @Override
        protected final void onSuccess(BaseResult<?> result) {
            // The payload is cast straight to Integer, so a successful result must carry an
            // Integer. Example: a payload of 3 sets businessCount to 3 and fills the
            // lib_business_status format with "3".
            PersonHomeFragment.this.businessCount = ((Integer) result.getResult()).intValue();
            // Clearing the loaded flag means the next onResume skips this task, because
            // businessCount is no longer -1, until the flag is set true again.
            PayManager.ensureConfig().setRecordsLoaded(false);
            PersonHomeFragment.this.businessStatusText
                    .setText(String.format(ResourceHelper.getString(this.context, "lib_business_status"), new Object[]{Integer.toString(PersonHomeFragment.this.businessCount)}));
        }
    }

    /**
     * Loads the current user's forum profile and caches it on the core platform, so later resumes
     * can show it without a request.
     */
    private final class ForumInfoTask extends ForumResultTask {
        private ForumInfoTask() {
            super(PersonHomeFragment.this.mContext, "", false);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(PersonHomeFragment.this.mContext);
            Account currentAccount = PersonHomeFragment.this.mCorePlatform.getCurrentAccount(PersonHomeFragment.this.mContext);
            // Returns null without a request when nobody is signed in or loadForumInfo yields
            // null.
            if (currentAccount == null || PersonHomeFragment.this.mCorePlatform.loadForumInfo(PersonHomeFragment.this.mContext) == null) {
                return null;
            }
            return apiClient.getForumProfile(currentAccount.getUserId());
        }

        @Override
        protected final void onSuccess(ForumBaseResult result) {
            ForumInformation content = (ForumInformation) result.getContent();
            // Stored before display so that onResume's cache check finds it next time.
            PersonHomeFragment.this.mCorePlatform.setForumInformation(content);
            PersonHomeFragment.this.showForumInfo(content);
        }

        /**
         * Left empty so a failed load keeps the "--" placeholders without showing an error.
         */
        @Override
        protected final void showGenericError() {
        }
    }

    /**
     * Fills the header from an account, and a null account leaves every view unchanged. The avatar
     * is only loaded for a non-empty avatar string, so an empty one keeps the previous image. The
     * platform code picks a right-hand badge on the name: 0, 1, 2 and 3 map to the
     * lib_platform_tip_173, _qq, _sina and _pwrd drawables, and any other code leaves the existing
     * drawables as they are.
     */
    private void showAccount(Account account) {
        if (account != null) {
            this.usernameText.setText(account.getNick());
            if (!TextUtils.isEmpty(account.getAvatar())) {
                AvatarLoader.getInstance(getActivity()).loadAvatar(this.avatarImage, account.getAvatar());
            }
            switch (account.getPlatform()) {
                case 0:
                    this.usernameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            this.mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_173")), null);
                    return;
                case 1:
                    this.usernameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            this.mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_qq")), null);
                    return;
                case 2:
                    this.usernameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            this.mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_sina")), null);
                    return;
                case 3:
                    this.usernameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            this.mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_pwrd")), null);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Prefixes the group and the credits with localized labels and replaces the whole text, so the
     * formatted "--" text from onInitView is not reused. A null info leaves the views as they
     * were.
     */
    private void showForumInfo(ForumInformation info) {
        if (info != null) {
            this.gradeText.setText(getResString("PersonHomeFragment_1") + info.getUserGroup());
            this.scoreText.setText(getResString("PersonHomeFragment_2") + info.getCredits());
        }
    }

    private void scrollToTop() {
        this.scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Delegates back handling to the host, which must be a HomeTabActivity or the cast throws
     * ClassCastException.
     */
    @Override
    public void onBackPressed() {
        ((HomeTabActivity) getActivity()).handleBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the scroll position after rotation or any other configuration change.
        scrollToTop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down shared state when the fragment is destroyed: the pay layer's cached records
        // are cleared and the core platform is reset.
        PayManager.ensureConfig().clearPayRecords();
        this.mCorePlatform.reset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("PersonHomeFragment", "onDetach");
        // Unregisters both listeners added in onInitData so AccountManager stops calling into a
        // detached fragment.
        AccountManager.getInstance().removeAccountListener(this);
        AccountManager.getInstance().removeRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        Logger.info("PersonHomeFragment", "onInitData");
        AccountManager.getInstance().addAccountListener(this);
        AccountManager.getInstance().addRefreshListener(this);
        // Snapshot of the current account; onInitView reads it and gameList, so a null account
        // yields an untouched header and no game row.
        this.account = this.mCorePlatform.getCurrentAccount(this.mContext);
        if (this.account != null) {
            this.gameList = this.account.getGameList();
        }
    }

    @Override
    protected View onInitView(View container) {
        Logger.info("PersonHomeFragment", "onInitView");
        // Inflated with no parent; the ScrollView becomes the fragment's root and the injection
        // target for every @ResourceId field.
        this.scrollView = (ScrollView) this.mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person_home"), null);
        ViewInjector.inject(this, this.scrollView);
        // The "--" placeholders stay until the business and forum tasks succeed.
        this.businessStatusText.setText(String.format(getResString("lib_business_status"), new Object[]{"--"}));
        this.gradeText.setText(String.format(getResString("lib_forum_grade"), new Object[]{"--"}));
        this.scoreText.setText(String.format(getResString("lib_forum_score"), new Object[]{"--"}));
        showAccount(this.account);
        if (this.gameList != null && !this.gameList.isEmpty()) {
            // Icons are sized at 57 dp, converted to pixels for the screen density.
            this.gameAdapter = new GameIconAdapter(getActivity(), DensityUtil.dpToPx(this.mContext, 57), this.gameList);
            this.gameLayout.setAdapter(this.gameAdapter);
            this.gameLayout.refreshLayout(false);
        }
        // Tapping this layout acts like the back button.
        this.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PersonHomeFragment.this.onBackPressed();
            }
        });
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens the same settings dialog as the avatar tap, but passes false instead of
                // true as the second argument.
                Intent settingIntent = SettingActivity.createDialogIntent(PersonHomeFragment.this.getActivity(), false);
                PersonHomeFragment.this.startActivity(settingIntent);
            }
        });
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The account is logged out before the login type is read. Types 0, 1 and 2 open
                // the start screen, the local login fragment and the third-party login fragment;
                // any other type leaves the user on this screen, already logged out.
                EvdavanPlatform.getInstance().logoutAccount(PersonHomeFragment.this.mContext);
                switch (EvdavanPlatform.getInstance().getPlatformLoginType()) {
                    case 0:
                        StartAccountActivity.start(PersonHomeFragment.this.mContext);
                        return;
                    case 1:
                        LoginActivity.startEvdavanLogin(PersonHomeFragment.this.mContext, "LOCAL_LOGIN_FRAGMENT");
                        return;
                    case 2:
                        LoginActivity.startTortatixLogin(PersonHomeFragment.this.mContext, "THIRD_LOGIN_FRAGMENT");
                        return;
                    default:
                        return;
                }
            }
        });
        this.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent settingIntent = SettingActivity.createDialogIntent(PersonHomeFragment.this.getActivity(), true);
                PersonHomeFragment.this.startActivity(settingIntent);
            }
        });
        this.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PersonHomeFragment.this.startActivity(MessageActivity.createIntentForComeFrom(PersonHomeFragment.this.mContext, 0));
            }
        });
        this.rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Binds the pay account with the user's id and token, and if the pay layer reports
                // a logout, the core platform is asked to log in again. Nothing happens when no
                // account was captured at init.
                if (PersonHomeFragment.this.account != null) {
                    PayManager.ensureConfig().bindPayAccount(PersonHomeFragment.this.mContext, PersonHomeFragment.this.account.getUserId(), PersonHomeFragment.this.account.getToken(), new PayManagerBase.LogoutCallback() {
                        @Override
                        public final void onLogout() {
                            PersonHomeFragment.this.mCorePlatform.relogin(PersonHomeFragment.this.mContext);
                        }
                    });
                }
            }
        });
        this.businessDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Mirrors the recharge handler but calls unbindPayAccount, with the same relogin
                // callback.
                if (PersonHomeFragment.this.account != null) {
                    PayManager.ensureConfig().unbindPayAccount(PersonHomeFragment.this.mContext, PersonHomeFragment.this.account.getUserId(), PersonHomeFragment.this.account.getToken(), new PayManagerBase.LogoutCallback() {
                        @Override
                        public final void onLogout() {
                            PersonHomeFragment.this.mCorePlatform.relogin(PersonHomeFragment.this.mContext);
                        }
                    });
                }
            }
        });
        this.forumInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reads the current account at click time instead of using the init snapshot, and
                // passes its user id as the "uid" extra; clicks do nothing while signed out.
                Account account = PersonHomeFragment.this.mCorePlatform.getCurrentAccount(PersonHomeFragment.this.mContext);
                if (account != null) {
                    Intent communityIntent = CommunityActivity.newFragmentIntent(PersonHomeFragment.this.mContext, "FORUM_INFO_FRAGMENT");
                    communityIntent.putExtra("uid", account.getUserId());
                    PersonHomeFragment.this.startActivity(communityIntent);
                }
            }
        });
        this.collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent communityIntent = CommunityActivity.newFragmentIntent(PersonHomeFragment.this.mContext, "PERSON_COLLECTION_FRAGMENT");
                PersonHomeFragment.this.startActivity(communityIntent);
            }
        });
        this.subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent communityIntent = CommunityActivity.newFragmentIntent(PersonHomeFragment.this.mContext, "PERSON_SUBJECT_FRAGMENT");
                PersonHomeFragment.this.startActivity(communityIntent);
            }
        });
        this.promotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens SettingActivity directly on its account fragment rather than as a dialog.
                Intent intent = SettingActivity.createIntent(PersonHomeFragment.this.mContext, SettingActivity.accountFragmentTag);
                PersonHomeFragment.this.startActivity(intent);
            }
        });
        scrollToTop();
        return this.scrollView;
    }

    /**
     * Runs on every resume: the message hint is refreshed first, then each of three tasks is gated
     * separately on network state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("PersonHomeFragment", "onResume");
        refreshMessageState();
        // The business count is fetched only when the network is available and either nothing was
        // loaded yet (-1) or the pay layer flags its records as loaded. Example: the first resume
        // with network fetches; after success the flag is false, so the next resume skips the
        // fetch unless the flag becomes true again.
        if (NetworkChecker.getInstance(this.mContext).isNetworkAvailable() && (this.businessCount == -1 || PayManager.ensureConfig().isRecordsLoaded())) {
            new BusinessStatusTask(this.mContext, this.mCorePlatform.getCurrentAccount(this.mContext)).execute();
        }
        // A cached forum profile is shown directly, and a request is made only when none is cached
        // and checkNetwork(false) passes.
        ForumInformation forumInformation = this.mCorePlatform.getForumInformation();
        if (forumInformation == null) {
            if (NetworkChecker.getInstance(this.mContext).checkNetwork(false)) {
                new ForumInfoTask().execute();
            }
        } else {
            showForumInfo(forumInformation);
        }
        // Runs on every resume that has network, independent of the other two tasks, so the
        // promotion block is re-evaluated each time.
        if (NetworkChecker.getInstance(this.mContext).checkNetwork(false)) {
            new AccountUpdateTask(this.mCorePlatform.getCurrentAccount(this.mContext)).execute();
        }
    }

    /**
     * Chooses the message hint from login state. A logged-in user gets lib_message_new with the
     * icon visible, and anyone else gets lib_message_new_1 with the icon INVISIBLE, which keeps
     * its space in the layout.
     */
    private void refreshMessageState() {
        if (EvdavanSdkCore.isLoggedIn(this.mContext)) {
            this.messageRemindText.setText(getResString("lib_message_new"));
            this.newMessageIcon.setVisibility(View.VISIBLE);
            return;
        }
        this.messageRemindText.setText(getResString("lib_message_new_1"));
        this.newMessageIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onRefresh() {
        // Posted through runOnUiThread so the view updates run on the main thread, whichever
        // thread AccountManager calls from.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                PersonHomeFragment.this.refreshMessageState();
            }
        });
    }

    @Override
    public void onAccountDataUpdate(Account account) {
        // Redraws the header only; the stored account field used by the pay handlers keeps its
        // init value.
        showAccount(account);
    }
}
