/*
 * Fragment that shows a forum user's profile and credit scores for the uid given in its arguments.
 * When uid is the current account, the personal links to collections and own themes stay
 * available. For any other user the personal layout is hidden, and a send-message button opens a
 * message session after handling a saved draft. onResume binds data it already holds, or the
 * cached profile of the current user, and otherwise starts ForumInfoTask. That task's success
 * callback stores the profile, caches it for the current user and binds it through bindForumInfo.
 */
package com.evdavan.sdk.ui.community;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.util.DensityUtils;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.AvatarLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Credit;
import com.evdavan.sdk.bean.Draft;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public class ForumInfoFragment extends BaseFragment {
    /**
     * Adapter over the credits field, which it reads live on every call; each path that sets
     * forumInfo before binding also sets credits first.
     */
    private final class CreditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return credits.size();
        }

        @Override
        public Object getItem(int position) {
            return credits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Rows are inflated once and reused; the ViewHolder kept in the view tag saves the
                // two findViewById lookups on recycled rows.
                convertView = LayoutInflater.from(mContext).inflate(getResId("lib_credit_list_item", "layout"), null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(getResId("lib_credit_name", "id"));
                viewHolder.creditView = (TextView) convertView.findViewById(getResId("lib_forum_credit", "id"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Credit credit = credits.get(position);
            viewHolder.nameView.setText(credit.getCreditName());
            // The score is turned into a String because TextView.setText(int) would treat the
            // number as a string resource id.
            viewHolder.creditView.setText(Integer.toString(credit.getScore()));

            return convertView;
        }

        final class ViewHolder {
            private TextView nameView;
            private TextView creditView;
        }
    }

    /**
     * Uses the two-argument ForumResultTask constructor, so the loading dialog is shown with the
     * ForumInfoFragment_4 string as its message.
     */
    private final class ForumInfoTask extends ForumResultTask {
        private ForumInfoTask() {
            super(ForumInfoFragment.this.mContext, getResString("ForumInfoFragment_4"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread and reads the uid field set in onInitData.
            ApiClient apiClient = new ApiClient(mContext);
            ForumBaseResult result = apiClient.getForumProfile(uid);
            return result;
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            forumInfo = (ForumInformation) result.getContent();

            if (forumInfo != null) {
                Account account = mCorePlatform.getCurrentAccount(mContext);
                // Only the current user's own profile is cached on the platform, which lets
                // onResume skip the network for that user next time.
                if (account != null && uid == account.getUserId()) {
                    mCorePlatform.setForumInformation(forumInfo);
                }

                credits = forumInfo.getTotalCreditList();
                bindForumInfo();
            }
        }
    }

    @ResourceId(name = "lib_forum_person_avatar", type = "id")
    private ImageView avatarView;
    @ResourceId(name = "lib_forum_name", type = "id")
    private TextView nameView;
    @ResourceId(name = "lib_my_collection", type = "id")
    private TextView collectionView;
    @ResourceId(name = "lib_my_theme", type = "id")
    private TextView themeView;
    @ResourceId(name = "lib_forum_usergroup", type = "id")
    private TextView groupView;
    @ResourceId(name = "lib_forum_register_time", type = "id")
    private TextView registerTimeView;
    @ResourceId(name = "lib_forum_online_time", type = "id")
    private TextView onlineTimeView;
    @ResourceId(name = "lib_forum_lastvisit_time", type = "id")
    private TextView lastVisitView;
    @ResourceId(name = "lib_forum_lastpublish_time", type = "id")
    private TextView lastPublishView;

    @ResourceId(name = "lib_send_message", type = "id")
    private TextView sendMessageView;

    @ResourceId(name = "lib_personal_layout", type = "id")
    private LinearLayout personalLayout;

    @ResourceId(name = "lib_credit_list", type = "id")
    private View creditList;

    private ArrayList<Credit> credits;
    private int uid;
    ForumInformation forumInfo;
    /**
     * Holds the draft loaded on the last send-message click.
     */
    Draft draft;
    private ScrollView rootView;

    private void bindForumInfo() {
        // The task can finish after the fragment has left its activity. Binding is then skipped,
        // while forumInfo and credits keep the data for a later bind.
        if(getActivity() == null) return;
        if (forumInfo != null) {
            creditList.setVisibility(View.VISIBLE);
        } else {
            creditList.setVisibility(View.GONE);
        }

        if (forumInfo != null) {
            nameView.setText(forumInfo.getNickname());
            groupView.setText(forumInfo.getUserGroup());
            lastPublishView.setText(forumInfo.getLastPublishTime());
            lastVisitView.setText(forumInfo.getLastVisitTime());
            onlineTimeView.setText(String.format(getResString("ForumInfoFragment_3"), forumInfo.getOnlineTime()));
            registerTimeView.setText(forumInfo.getRegisterTime());

            // creditList is typed as View because the inflated layout may provide either a
            // ListView or a GridView; any other type gets no adapter.
            if (creditList instanceof ListView) {
                ((ListView) creditList).setAdapter(new CreditAdapter());
            } else if (creditList instanceof GridView) {
                ((GridView) creditList).setAdapter(new CreditAdapter());
            }

            // The avatar is refreshed only when the profile has a non-empty avatar value;
            // otherwise avatarView keeps whatever it showed before.
            if (!TextUtils.isEmpty(forumInfo.getAvatar())) {
                AvatarLoader.getInstance(mContext).refreshAvatar(avatarView, forumInfo.getAvatar());
            }
            scrollToTop(rootView);
        }
    }

    /**
     * When offline nothing is started and forumInfo stays null, so the next onResume tries again.
     */
    private void loadForumInfo() {
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
            new ForumInfoTask().execute();
        }
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // Without arguments, or without a uid key, uid stays 0.
            uid = getArguments().getInt("uid");
        }

        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onInitTitle(boolean showBackBtn) {
        // Always asks for the back button, whatever the caller passed.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("ForumInfoFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        rootView = (ScrollView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_forum_info"), null);
        ViewInjector.inject(this, rootView);
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(mContext);
        // With no account the else branch runs: personalLayout keeps its layout visibility and the
        // send button is made invisible.
        if (account != null && uid != account.getUserId()) {
            personalLayout.setVisibility(View.GONE);
            sendMessageView.setVisibility(View.VISIBLE);
            // Caps the nickname width at the screen width minus 200 dp. Example: on a 1080 px wide
            // screen where dip2px gives 600, the name may use up to 480 px.
            int maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(mContext, 200);
            nameView.setMaxWidth(maxWidth);
        } else {
            sendMessageView.setVisibility(View.INVISIBLE);
        }
        collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment("PERSON_COLLECTION_FRAGMENT", null);
            }
        });
        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment("PERSON_SUBJECT_FRAGMENT", null);
            }
        });

        sendMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
        		Account account = mCorePlatform.getCurrentAccount(mContext);
        		// Temporary accounts (platform -1) may not send messages
        		if (account != null && account.getPlatform() == -1){
        			ToastUtil.show(mContext, getResString("function_temp_account_limit"));
        			return;
        		}
                // A stored draft triggers a dialog. The first listener clears the draft before
                // opening the session, and the second opens it with the draft kept; with no draft
                // the session opens directly.
                LocalDataManager.DraftStore draftStore = LocalDataManager.getInstance().getDraftStore();
                draft = draftStore.loadDraft(mContext);
                if (draft != null) {
                    showAlertDialog(getResString("ForumInfoFragment_2"),
                            getResString("ForumInfoFragment_Create_Message"), new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    LocalDataManager.DraftStore draftStore = LocalDataManager.getInstance().getDraftStore();
                                    draftStore.clearDraft(mContext);
                                    Intent intent = MessageActivity.createIntentForTag(mContext, MessageActivity.SESSION_TAG);
                                    // The nickname is passed only once a profile is loaded; before
                                    // that the session opens without it.
                                    if (forumInfo != null) {
                                        intent.putExtra("forumUserName", forumInfo.getNickname());
                                    }
                                    startActivity(intent);
                                }
                            }, getResString("ForumInfoFragment_View_Draft"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = MessageActivity.createIntentForTag(mContext, MessageActivity.SESSION_TAG);
                                    if (forumInfo != null) {
                                        intent.putExtra("forumUserName", forumInfo.getNickname());
                                    }
                                    startActivity(intent);
                                }
                            });
                } else {
                    Intent intent = MessageActivity.createIntentForTag(mContext, MessageActivity.SESSION_TAG);
                    if (forumInfo != null) {
                        intent.putExtra("forumUserName", forumInfo.getNickname());
                    }
                    startActivity(intent);
                }
            }
        });

        scrollToTop(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: for the current user with a cached profile, forumInfo comes from mCorePlatform
        // and is bound without a request. For another user, every resume requests the profile
        // until one load succeeds; after that, later resumes rebind from memory.
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(mContext);
        if (account != null) {
            if (forumInfo == null) {
                if (uid != account.getUserId()) {
                    loadForumInfo();
                    return;
                }
                forumInfo = mCorePlatform.getForumInformation();

                if (forumInfo == null) {
                    loadForumInfo();
                    return;
                }
            }
            // Reached only with a non-null forumInfo; credits is refreshed from it before binding
            // because the adapter reads credits.
            credits = forumInfo.getTotalCreditList();
            bindForumInfo();
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Rebinds the views from the forumInfo and credits already held, without a request; with
        // no profile yet it only hides the credit list.
        bindForumInfo();
    }
}
