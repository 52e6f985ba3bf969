/*
 * Shows the list of forum themes (posts) for one forum section. It picks the section from the
 * forum account and loads themes in pages through background tasks. A pull-to-refresh list shows
 * them under a header that holds the stuck-post count. The usual path is onResume, then
 * loadSection(null). If an account is cached, loadSectionsFromAccount and loadThemeList run at
 * once; if not, AccountLoader fetches the account first and then takes the same steps.
 * ThemeListLoader results update the shared state: themes, currentSection, hasMore, stickCount and
 * lastReplyTime. processResult then pushes that state into the adapter and ends the list's refresh
 * or load-more state.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.ThemeAdapter;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表界面
 */
public class ThemeListFragment extends BaseFragment implements View.OnClickListener {

	// ResId
	@ResourceId(name = "lib_theme_type_layout", type = "id")
	private View themeTypeLayout;

	@ResourceId(name = "lib_theme_name", type = "id")
	private TextView themeNameText;

	@ResourceId(name = "lib_popup_show_position", type = "id")
	private ImageView sectionArrow;

	@ResourceId(name = "lib_post_theme_ibtn", type = "id")
	private ImageButton postThemeButton;

	@ResourceId(name = "lib_refresh_theme_ibtn", type = "id")
	private ImageButton refreshButton;

	@ResourceId(name = "lib_more_theme_layout", type = "id")
	private View moreThemeLayout;

	@ResourceId(name = "lib_more_theme_ibtn", type = "id")
	private ImageButton moreThemeButton;

	@ResourceId(name = "lib_delete_main_layout", type = "id")
	private View backLayout;

	@ResourceId(name = "lib_theme_listview", type = "id")
	RefreshListView themeListView;

	@ResourceId(name = "lib_no_content_image", type = "id")
	private ImageView noContentImage;

	List<Section> sectionList;
	Section currentSection;

	/**
	 * The same list object is given to ThemeAdapter in onInitData and is indexed by item clicks,
	 * so loaders clear and append to it rather than replace it.
	 */
	ArrayList<Theme> themes = new ArrayList<Theme>();

	private ThemeAdapter themeAdapter;
	private boolean hasMore;
	private int savedScrollPosition;

	/**
	 * Paging cursor for the next "more" request: the last received theme's reply time divided by
	 * 1000, or 0 for the first page.
	 */
	long lastReplyTime = 0;

	private View headerView;

	/**
	 * Decides which section loadSectionsFromAccount picks; any value other than normal or customer
	 * leaves currentSection null.
	 */
	private String forumShowType = "forum_show_normal";
	/**
	 * Stuck-post count from the last loaded ThemeList; it drives the header and, with themes,
	 * whether the empty image shows.
	 */
	private int stickCount;

	/**
	 * Index 0 is used in landscape (two items); index 1 is used otherwise and adds a third entry
	 * that the more-menu handles at position 2 as a reload.
	 */
	private String[][] moreMenuItemsByOrientation;
	private String[] moreMenuItems;

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		if (getArguments() != null) {
			// A missing or empty argument falls back to the normal mode.
			forumShowType = getArguments().getString("forum_show_type");
			if (TextUtils.isEmpty(forumShowType)) {
				forumShowType = "forum_show_normal";
			}
		}

		themeAdapter = new ThemeAdapter(mContext, themes, (byte) 0);
	}

	@Override
	protected View onInitView(View view) {
		Logger.d("ThemeListFragment", "onInitView");

		// The passed view is ignored and a fresh layout is inflated; ViewInjector must bind the
		// annotated fields before any field is used below.
		view = mActivity.getLayoutInflater().inflate(ResourceHelper.getResourceId(mContext, "lib_fragment_theme_list", "layout"), null);
		ViewInjector.inject(this, view);

		// On a view rebuilt after a configuration change, this restores the section name from the
		// currentSection that was kept.
		updateSectionName();

		moreMenuItemsByOrientation = new String[][]{
				{getResString("ThemeListFragment_1"),
						getResString("ThemeListFragment_3")},
				{getResString("ThemeListFragment_1"),
						getResString("ThemeListFragment_3"),
						getResString("ThemeListFragment_4")}
		};

		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			moreMenuItems = moreMenuItemsByOrientation[0];
		} else {
			moreMenuItems = moreMenuItemsByOrientation[1];
		}
		themeTypeLayout.setOnClickListener(this);
		postThemeButton.setOnClickListener(this);
		// The refresh button may be absent from the layout used for this orientation, so it is
		// checked for null.
		if (refreshButton != null) {
			refreshButton.setOnClickListener(this);
		}
		moreThemeLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		headerView = LayoutInflater.from(mContext).inflate(getResId("lib_list_header", "layout"), null);
		// The header takes list position 0, so item clicks must subtract the header count before
		// indexing themes.
		themeListView.addHeaderView(headerView, null, true);
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No section means no load has succeeded yet, so a tap only runs the network
				// check.
				if (currentSection != null) {
					Intent intent = CommunityActivity.newFragmentIntent(mContext, "LISTISTOP_FRAGMENT");
					intent.putExtra("subject", currentSection);
					startActivity(intent);
					getActivity().overridePendingTransition(getResAnimId("lib_activity_right_in"), getResAnimId("lib_activity_left_out"));
				} else {
					NetworkChecker.getInstance(mContext).checkNetwork();
				}
			}
		});
		themeListView.setAdapter(themeAdapter);
		themeListView.setHasMore(hasMore);
		themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// For example, with one header, tapping list location 3 opens themes.get(2).
				int position = location - themeListView.getHeaderViewsCount();
				Intent intent = CommunityActivity.newThemeIntent(mContext, currentSection, themes.get(position));
				// Request code 7; onActivityResult reloads the section when this returns result
				// code 3 or 4.
				getActivity().startActivityForResult(intent, 7);
			}
		});
		themeListView.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from the first page; with a null section it goes through
				// the account path.
				loadSection(currentSection);
			}

			@Override
			public void more() {
				// Passes the current cursor with forceRefresh false, so the new page is appended
				// to the existing themes.
				new ThemeListLoader(currentSection, lastReplyTime, false).execute();
			}
		});

		// Rebuilds the header of a recreated view from the last known stickCount.
		updateStickHeader(stickCount);
		return view;
	}

	private void updateSectionName() {
		if (currentSection != null) {
			themeNameText.setText(currentSection.getForumName());
		}
	}

	private void updateStickHeader(int stickCount) {
		View stickWrapper = headerView.findViewById(getResId("header_layout", "id"));
		if (stickCount > 0) {
			stickWrapper.setVisibility(View.VISIBLE);
			TextView stickCountTextView = (TextView) headerView.findViewById(getResId("lib_theme_title", "id"));
			stickCountTextView.setText(String.format(getResString("listisTop_num_info"), stickCount));
		} else {
			stickWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets currentSection to null when the account has no sections. In customer mode it picks the
	 * section whose forum id matches the account's customer forum id, and otherwise the first
	 * section. Normal mode always takes the first section.
	 */
	private void loadSectionsFromAccount(ForumAccount account) {
		sectionList = account.getSectionList();

		Section selectedSection = null;
		if (sectionList != null && !sectionList.isEmpty()) {
			if ("forum_show_normal".equals(forumShowType)) {
				selectedSection = sectionList.get(0);
			} else if ("forum_show_customer".equals(forumShowType)) {
				for (Section section : sectionList) {
					if (section.getForumId() == mCorePlatform.getForumAccount(mContext).getCustomerForumId()) {
						selectedSection = section;
						break;
					}
				}
				if (selectedSection == null) {
					selectedSection = sectionList.get(0);
				}
			}

		}
		currentSection = selectedSection;
	}

	/**
	 * With a section, only the theme list is fetched. Without one, the cached forum account is
	 * used; if there is none, AccountLoader fetches it first and its onSuccess does the same two
	 * steps.
	 */
	private void loadSection(Section section) {
		if (section != null) {
			loadThemeList(section);
		} else {
			ForumAccount account = mCorePlatform.getForumAccount(mContext);
			if (account == null) {
				new AccountLoader().execute();
			} else {
				loadSectionsFromAccount(account);
				loadThemeList(currentSection);
			}
		}
	}

	/**
	 * Resets the cursor and forces a refresh so the first page replaces the list; a null section
	 * starts no task.
	 */
	private void loadThemeList(Section section) {
		if (section != null) {
			lastReplyTime = 0;
			new ThemeListLoader(section, lastReplyTime, true).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("ThemeListFragment", "onResume");
		// A null section means the first resume or an earlier failed load, so a full load starts.
		// Otherwise the kept state is reapplied to the possibly new views.
		if (currentSection == null) {
			loadSection(null);
		} else {
			updateSectionName();
			themeAdapter.setThemes(themes);
			themeListView.setHasMore(hasMore);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("ThemeListFragment", "selectImage");
		// Request 6 is the new-theme screen and request 7 is a theme screen; result 3 or 4 from
		// either reloads the current section from its first page.
		if ((6 == requestCode || 7 == requestCode)
				&& (3 == resultCode || 4 == resultCode)) {
			if (currentSection != null) {
				loadSection(currentSection);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// View ids come from ResourceHelper at runtime, so clicks are matched against resolved ids
		// rather than R constants.
		if (v.getId() == getResId("lib_post_theme_ibtn", "id")) {
			if (currentSection != null) {
				Intent intent = CommunityActivity.newFragmentIntent(mContext, "PUBLISH_NEW_THEME_FRAGMENT");
				// Request code 6, which is handled in onActivityResult.
				intent.putExtra("fid", currentSection.getForumId());
				mActivity.startActivityForResult(intent, 6);
			} else {
				NetworkChecker.getInstance(mContext).checkNetwork();
			}
		} else if (v.getId() == getResId("lib_theme_type_layout", "id")) {
			ImageView anchor = sectionArrow;
			if (sectionList != null && !sectionList.isEmpty()) {
				// The section popup is built once, from the section names at the first open, and
				// reused afterwards.
				if (mHiddenSectionPopUp == null) {
					mHiddenSectionPopUp = new HiddenPopUp(mContext);
					mHiddenSectionPopUp.setPopupWindowWidth(DensityUtil.dip2px(mContext, 140));
					final String[] items = new String[sectionList.size()];
					for (int index = 0; index < items.length; index++) {
						items[index] = sectionList.get(index).getForumName();
					}
					mHiddenSectionPopUp.setItems(items);
					mHiddenSectionPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (NetworkChecker.getInstance(mContext).checkNetwork()) {
								String currentSelection = items[position];
								// Reloads only when a different section name is chosen and the
								// network check passes; the popup is hidden either way.
								if (currentSelection != null && !currentSelection.equals(currentSection.getForumName())) {
									loadSection(sectionList.get(position));
								}
							}
							mHiddenSectionPopUp.hidePopupWindow();
						}
					});
				}
				mHiddenSectionPopUp.showAndHideInMiddle(anchor);
			}
		} else if (v.getId() == getResId("lib_more_theme_layout", "id")) {
			ImageButton anchor = moreThemeButton;
			// The popup object is reused, but its items and listener are set again on each open so
			// the current orientation's menu applies.
			if (mHiddenMorePopUp == null) {
				mHiddenMorePopUp = new HiddenPopUp(mContext);
			}
			mHiddenMorePopUp.setItems(moreMenuItems);
			mHiddenMorePopUp.setBackground(getResDrawableId("lib_menu_hiddenpop_bg_1"));
			mHiddenMorePopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions follow moreMenuItems: 0 opens search, 1 opens the current
					// account's forum info (skipped when there is no account), and 2, present only
					// in the portrait array, reloads the section.
					switch (position) {
						case 0:
							startActivity(CommunityActivity.newFragmentIntent(mContext, "SEARCH_THEME_FRAGMENT"));
							break;

						case 1:
							Account account = mCorePlatform.getCurrentAccount(mContext);
							if (account != null) {
								Intent intent = CommunityActivity.newFragmentIntent(mContext, "FORUM_INFO_FRAGMENT");
								intent.putExtra("uid", account.getUserId());
								startActivity(intent);
							}
							break;

						case 2:
							loadSection(currentSection);
							break;

						default:
							break;
					}

					mHiddenMorePopUp.hidePopupWindow();
				}
			});
			mHiddenMorePopUp.showAndHideAtRight(anchor, DensityUtil.dip2px(mContext, 30));
		} else if (v.getId() == getResId("lib_refresh_theme_ibtn", "id")) {
			loadSection(currentSection);
		} else if (v.getId() == getResViewId("lib_delete_main_layout")) {
			goBack();
		}
	}

	/**
	 * Fetches one page of themes for a section. With forceRefresh true it replaces the list and
	 * makes the section current; with false it appends to the list.
	 */
	final class ThemeListLoader extends ForumResultTask {
		private long lastReplyTime;
		private boolean forceRefresh;
		private Section section;

		public ThemeListLoader(Section section, long lastReplyTime, boolean forceRefresh) {
			super(mContext, getResString("ThemeListFragment_6"));
			this.section = section;
			this.forceRefresh = forceRefresh;
			this.lastReplyTime = lastReplyTime;
		}

		@Override
		protected final Object doInBackground(Object[] args) {
			// Requests the section's forum id starting from the cursor passed in at construction.
			return new ApiClient(mContext).getThreadList(section.getForumId(), 2, lastReplyTime);
		}

		@Override
		protected final void onPostExecute(Object result) {
			processResult((ForumBaseResult) result);
		}

		@Override
		protected final void onSuccess(ForumBaseResult result) {
			// On a forced refresh the old themes are dropped even if the response holds no
			// ThemeList.
			if (forceRefresh) {
				themes.clear();
			}

			// A section switch takes effect only once its first page succeeds, so a failed switch
			// keeps the previous section.
			if (forceRefresh && currentSection != section) {
				currentSection = section;
			}
			ThemeList themeList = (ThemeList) result.getContent();
			if (themeList != null) {
				currentSection.setThreadCount(themeList.getThreadCount());
				currentSection.setTotalPosts(themeList.getTotalPosts());
				currentSection.setTodayPostsCount(themeList.getTodayPostsCount());
				stickCount = themeList.getStickCount();
				List<Theme> newThemes = themeList.getThemeList();
				if (newThemes != null && !newThemes.isEmpty()) {
					themes.addAll(newThemes);
					// For example, a last reply time of 123456000 gives a cursor of 123456.
					ThemeListFragment.this.lastReplyTime = newThemes.get(newThemes.size() - 1).getLastReplyTime() / 1000;
				}
				// For example, a total of 45 with 40 loaded leaves hasMore true; with 45 loaded it
				// becomes false.
				hasMore = themeList.getTotalCount() > themes.size();
			}
			updateSectionName();
			updateStickHeader(stickCount);
		}

		@Override
		protected final boolean isNetworkUnavailable() {
			// A null section counts as unavailable too. Either way the adapter is refreshed and
			// the refresh or load-more indicator is ended, so the spinner stops.
			boolean isNetworkUnavailable = super.isNetworkUnavailable() || section == null;
			if (isNetworkUnavailable) {
				themeAdapter.setThemes(themes);
				themeListView.setHasMore(hasMore);
				if (forceRefresh) {
					themeListView.onRefreshComplete();
					themeListView.setSelection(0);
				} else {
					themeListView.onGetMoreComplete();
				}
				// The empty image shows when there is no section, or when there are neither stuck
				// posts nor themes.
				if (currentSection == null || (stickCount == 0 && themes.isEmpty())) {
					noContentImage.setVisibility(View.VISIBLE);
				} else {
					noContentImage.setVisibility(View.GONE);
				}
			}
			return isNetworkUnavailable;
		}

		@Override
		protected final void onDialogCancel() {
			// Cancelling the dialog leaves the data unchanged and only ends the list's loading
			// state.
			themeAdapter.setThemes(themes);
			themeListView.setHasMore(hasMore);
			if (forceRefresh) {
				themeListView.onRefreshComplete();
				themeListView.setSelection(0);
			} else {
				themeListView.onGetMoreComplete();
			}
			if (currentSection == null || (stickCount == 0 && themes.isEmpty())) {
				noContentImage.setVisibility(View.VISIBLE);
			} else {
				noContentImage.setVisibility(View.GONE);
			}
		}

		@Override
		protected final void processResult(ForumBaseResult result) {
			// After the base handling, the themes are pushed into the adapter. A forced refresh
			// scrolls to the top; a "more" load only ends the footer state.
			super.processResult(result);
			themeAdapter.setThemes(themes);
			themeListView.setHasMore(hasMore);
			if (forceRefresh) {
				themeListView.onRefreshComplete();
				themeListView.setSelection(0);
			} else {
				themeListView.onGetMoreComplete();
			}
			if (currentSection == null || (stickCount == 0 && themes.isEmpty())) {
				noContentImage.setVisibility(View.VISIBLE);
			} else {
				noContentImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches the forum account when none is cached and then chains into loadThemeList for the
	 * section it selects.
	 */
	private final class AccountLoader extends ForumResultTask {
		AccountLoader() {
			super(mContext, getResString("ThemeListFragment_6"));
		}

		@Override
		protected final Object doInBackground(Object[] args) {
			return mCorePlatform.loadForumInfo(mContext);
		}

		@Override
		protected final void onPostExecute(Object result) {
			processResult((ForumBaseResult) result);
		}

		@Override
		protected final void onSuccess(ForumBaseResult result) {
			// The content is cast to ForumAccount; the section choice, title and first-page load
			// follow in that order.
			loadSectionsFromAccount((ForumAccount) result.getContent());
			updateSectionName();
			loadThemeList(currentSection);
		}

		@Override
		protected final boolean isNetworkUnavailable() {
			// If the activity is gone or finishing, the task is cancelled and true is returned
			// without touching any views.
			boolean isNetworkUnavailable = getActivity() == null || getActivity().isFinishing();
			if (isNetworkUnavailable) {
				cancel(true);
			} else {
				isNetworkUnavailable = super.isNetworkUnavailable();
				if (isNetworkUnavailable) {
					themeAdapter.setThemes(themes);
					themeListView.setHasMore(hasMore);
					// This always ends with refresh-style completion, because loadSection, which
					// starts this task, is reached only from refresh-type actions.
					themeListView.onRefreshComplete();
					themeListView.setSelection(0);
					if (currentSection == null || (stickCount == 0 && themes.isEmpty())) {
						noContentImage.setVisibility(View.VISIBLE);
					} else {
						noContentImage.setVisibility(View.GONE);
					}
				}
			}
			return isNetworkUnavailable;
		}

		@Override
		protected final void onDialogCancel() {
			themeAdapter.setThemes(themes);
			themeListView.setHasMore(hasMore);
			themeListView.onRefreshComplete();
			themeListView.setSelection(0);
			if (currentSection == null || (stickCount == 0 && themes.isEmpty())) {
				noContentImage.setVisibility(View.VISIBLE);
			} else {
				noContentImage.setVisibility(View.GONE);
			}
		}

		@Override
		protected final void processResult(ForumBaseResult result) {
			super.processResult(result);
			themeAdapter.setThemes(themes);
			themeListView.setHasMore(hasMore);
			themeListView.onRefreshComplete();
			themeListView.setSelection(0);
			if (currentSection == null || (stickCount == 0 && themes.isEmpty())) {
				noContentImage.setVisibility(View.VISIBLE);
			} else {
				noContentImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// Restores the first visible position recorded by saveDataBeforeConfigurationChanged.
		themeListView.setSelection(savedScrollPosition);
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		savedScrollPosition = themeListView.getFirstVisiblePosition();
		// The old header is released; onInitView inflates and attaches a new one to the rebuilt
		// list.
		headerView = null;
	}

}
