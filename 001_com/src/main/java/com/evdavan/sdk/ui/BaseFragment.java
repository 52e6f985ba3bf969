/*
 * Base class for SDK fragments that wraps each subclass's content in a shared layout holding a
 * title bar, a content frame and a ResizeLayout root. The lifecycle runs in this order: onCreate
 * caches the host activity, the context, the core singleton, the input manager and the
 * orientation, then calls onInitData. onCreateView inflates the shared layout, binds the title
 * bar, and puts the view returned by onInitView into the content frame. onActivityCreated then
 * calls onInitRequest. Navigation such as goBack, finishSelf and switchFragment is passed to the
 * host when it is a BaseActivity. On configuration changes, popups, dialogs and the keyboard are
 * reset.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.ui.view.ViewProgress;
import com.evdavan.sdk.util.Logger;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";
	protected static final int SOFT_KEYBOARD_SHOW = 0;
	protected static final int SOFT_KEYBOARD_HIDDEN = 1;
	/**
	 * Both this field and mContext are set to the same host activity in onCreate. Every resource
	 * helper and dialog method reads them, so none of those can be used before onCreate.
	 */
	protected Activity mActivity;
	public Context mContext;
	public EvdavanSdkCore mCorePlatform;
	protected InputMethodManager mInputMethodManager;
	/**
	 * Set from the resources at creation and updated on each configuration change.
	 */
	protected int mOrientation;
	protected FrameLayout mContentView;
	/**
	 * Root inflated from lib_fragment_base and returned by onCreateView; subclass content goes
	 * into mContentView inside it.
	 */
	protected ResizeLayout mFragmentRootView;

	protected TextView mTitleReturnTextView;
	protected View mTitleCloseLayout;
	protected TextView mTitleMiddleTextView;
	protected ViewProgress mTitleProgressView;
	protected TextView mTitleRightTextView;
	protected View mTitleRightLayout;

	private TextView mTitleSeperateView;
	protected LinearLayout mTitleLayout;
	public HiddenPopUp mHiddenSectionPopUp;
	public HiddenPopUp mHiddenMorePopUp;
	protected AlertDialog mAlertDialog;
	/**
	 * When false, onConfigurationChanged rebuilds the content through onInitView; the default true
	 * keeps the existing views across rotation.
	 */
	private boolean mIsSameLayoutBetweenLandAndPort = true;

	/**
	 * 初始化其它事件 非界面和数据相关
	 */
	protected void onInitRequest() {
		
	}

	public void finishActivity() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Finds the title-bar views by resource name and routes taps on the return text to
	 * onBackPressed. mTitleLayout must already be found, because the closing onInitTitle(false)
	 * hides the title bar and its separator by default; subclasses call onInitTitle(true) to show
	 * them.
	 */
	private void initTitle(View rootView) {
		this.mTitleSeperateView = (TextView) rootView.findViewById(getResViewId("title_seperator"));
		this.mTitleReturnTextView = (TextView) rootView.findViewById(ResourceHelper.getResourceId(mContext, "lib_goback", "id"));
		this.mTitleMiddleTextView = (TextView) rootView.findViewById(ResourceHelper.getResourceId(mContext, "lib_middle", "id"));
		this.mTitleProgressView = (ViewProgress) rootView.findViewById(getResViewId("lib_refresh"));
		this.mTitleRightLayout = rootView.findViewById(ResourceHelper.getResourceId(mContext, "lib_right_layout", "id"));
		this.mTitleRightTextView = (TextView) rootView.findViewById(ResourceHelper.getResourceId(mContext, "lib_right_view", "id"));
		this.mTitleCloseLayout = rootView.findViewById(getResViewId("lib_delete_layout"));
		this.mTitleReturnTextView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				BaseFragment.this.onBackPressed();
			}
		});
		onInitTitle(false);
	}

	protected void onInitTitle(boolean isShowTitle) {
		this.mTitleLayout.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
		this.mTitleSeperateView.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
	}

	protected void onInitData() {
		
	}

	/**
	 * 绑定视图
	 * 
	 * @param mRootView
	 */
	protected abstract View onInitView(View mRootView);

	/**
	 * The title views are bound before onInitView runs, so subclasses can use them inside it. A
	 * null return from onInitView leaves the content frame as the base layout defines it.
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		this.mFragmentRootView = (ResizeLayout) inflater.inflate(ResourceHelper.getResourceId(mContext, "lib_fragment_base", "layout"), container,
				false);
		this.mContentView = (FrameLayout) this.mFragmentRootView.findViewById(ResourceHelper
				.getResourceId(mContext, "content_layout", "id"));
		this.mTitleLayout = (LinearLayout) this.mFragmentRootView.findViewById(ResourceHelper.getResourceId(mContext, "lib_top_layout_id",
				"id"));
		initTitle(mFragmentRootView);
		View view = onInitView(mFragmentRootView);
		if (view != null) {
			mContentView.removeAllViews();
			mContentView.addView(view);
		}
	}

	/**
	 * Does nothing unless the host is a BaseActivity.
	 */
	protected void finishSelf() {
		if (this.mActivity instanceof BaseActivity)
			((BaseActivity) this.mActivity).finishFragment();
	}

	/**
	 * The resource helpers look names up in the context's own package. getIdentifier returns 0 for
	 * an unknown name, so the id helpers return 0, while getResColorId, getResDimenId and
	 * getResString throw Resources.NotFoundException.
	 */
	public int getResAnimId(String name) {
		return this.mContext.getResources().getIdentifier(name, "anim", this.mContext.getPackageName());
	}

	protected int getResColorId(String name) {
		return this.mContext.getResources().getColor(this.mContext.getResources().getIdentifier(name, "color", this.mContext.getPackageName()));
	}

	protected float getResDimenId(String name) {
		return this.mContext.getResources().getDimension(this.mContext.getResources().getIdentifier(name, "dimen", this.mContext.getPackageName()));
	}

	protected int getResDrawableId(String name) {
		return this.mContext.getResources().getIdentifier(name, "drawable", this.mContext.getPackageName());
	}

	protected int getResId(String name, String type) {
		return this.mContext.getResources().getIdentifier(name, type, this.mContext.getPackageName());
	}

	protected int getResLayoutId(String name) {
		return this.mContext.getResources().getIdentifier(name, "layout", this.mContext.getPackageName());
	}

	public String getResString(String name) {
		return this.mContext.getResources().getString(getResId(name, "string"));
	}

	protected int getResStyleId(String name) {
		return this.mContext.getResources().getIdentifier(name, "style", this.mContext.getPackageName());
	}

	protected int getResViewId(String name) {
		return this.mContext.getResources().getIdentifier(name, "id", this.mContext.getPackageName());
	}

	/**
	 * Passes a null bundle, so the host receives no result data.
	 */
	public void goBack() {
		goBack(null);
	}

	/**
	 * Ignored when the host is not a BaseActivity.
	 */
	protected void goBack(Bundle bundle) {
		if ((this.mActivity instanceof BaseActivity)) {
			((BaseActivity) this.mActivity).goBack(bundle);
		}
	}

	public void hiddenInputKeyboard() {
		if (getActivity() == null)
			return;
		// Uses the decor view's window token, so the keyboard is hidden whichever view holds
		// focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
		if (this.mInputMethodManager.isActive()) {
			this.mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void hiddenMiddleProgressView() {
		// INVISIBLE rather than GONE keeps the indicator's space in the title bar.
		mTitleProgressView.setVisibility(View.INVISIBLE);
		mTitleMiddleTextView.setText("");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(TAG, "onActivityCreated");
		onInitRequest();
	}

	/**
	 * Default back handling, also reached from the title return button; subclasses override this
	 * to intercept back.
	 */
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Open popups are hidden, and an open alert dialog is dismissed and shown again under the new
	 * configuration. The content is rebuilt only when mIsSameLayoutBetweenLandAndPort is false. In
	 * that case the save and restore hooks wrap onInitView, so subclasses can carry entered values
	 * over to the new views.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.mOrientation = newConfig.orientation;
		if ((this.mHiddenSectionPopUp != null) && (this.mHiddenSectionPopUp.isShowing()))
			this.mHiddenSectionPopUp.hidePopupWindow();
		if ((this.mHiddenMorePopUp != null) && (this.mHiddenMorePopUp.isShowing()))
			this.mHiddenMorePopUp.hidePopupWindow();
		if ((this.mAlertDialog != null) && (this.mAlertDialog.isShowing())) {
			this.mAlertDialog.dismiss();
			this.mAlertDialog.show();
		}
		hiddenInputKeyboard();
		if (!this.mIsSameLayoutBetweenLandAndPort) {
			saveDataBeforeConfigurationChanged();
			View view = onInitView(this.mFragmentRootView);
			if (view != null) {
				mContentView.removeAllViews();
				mContentView.addView(view);
			}
			restoreDataFromLastConfiguration();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		this.mContext = getActivity();
		this.mActivity = getActivity();
		this.mCorePlatform = EvdavanSdkCore.getInstance();
		this.mInputMethodManager = ((InputMethodManager) this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
		this.mOrientation = getResources().getConfiguration().orientation;
		// Runs after the fields above are set and before any view exists, so subclasses can read
		// arguments here that onInitView later depends on.
		onInitData();
	}

	/**
	 * Returns the shared root rather than the subclass view, which sits inside the root's content
	 * frame.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.debug(TAG, "onCreateView");
		this.initView(inflater, container);
		return this.mFragmentRootView;
	}

	protected void onFragmentResult(Bundle bundle) {
		
	}

	/**
	 * Default reports that nothing was restored.
	 */
	public boolean onRestoreTempData() {
		return false;
	}

	public void onSaveTempData() {
		
	}

	protected void restoreDataFromLastConfiguration() {
		
	}

	protected void saveDataBeforeConfigurationChanged() {
		
	}

	protected void scrollToTop(final ScrollView scrollView) {
		
		// Posts the smooth scroll to the top 500 ms later on the view's queue instead of scrolling
		// immediately.
		scrollView.postDelayed(new Runnable() {
			public final void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		}, 500L);
	}

	/**
	 * onSaveTempData runs after super.onDestroy, so subclasses can persist temporary state as the
	 * fragment is torn down.
	 */
	public void onDestroy() {
		super.onDestroy();
		onSaveTempData();
	}

	protected void setBackgroundTransparent() {
		// #AA000000 is black with alpha 0xAA, that is 170 of 255. The host is cast to BaseActivity
		// without a check.
		this.mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
		((BaseActivity) getActivity()).setBackgroundTransparent();
	}

	protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
		this.mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
	}

	protected void setReturnTextViewDrawable(int id) {
		// id is a drawable resource placed to the left of the return text; 0 removes it.
		this.mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
	}

	protected void setTitleRightTextView(String rightStr) {
		// Clears any background so only the given text shows.
		this.mTitleRightTextView.setBackgroundDrawable(null);
		this.mTitleRightTextView.setText(rightStr);
	}

	
	/**
	 * Confirming calls goBack; the cancel listener does nothing itself.
	 */
	protected void showAlertDialog(String message) {
		showAlertDialog(message, new View.OnClickListener() {
			public final void onClick(View view) {
				goBack();
			}
		});
	}

	/**
	 * Each call builds a new dialog with the LibDialog style and stores it in mAlertDialog,
	 * replacing the previous reference. Configuration changes therefore re-show only the most
	 * recent dialog.
	 */
	public void showAlertDialog(String message, View.OnClickListener confirmClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
		builder.setAlertMessage(message);
		builder.setPositiveButton("确定", confirmClick);
		builder.setNegativeButton("取消", new View.OnClickListener() {
			public final void onClick(View view) {
				
			}
		});
		this.mAlertDialog = builder.create();
		this.mAlertDialog.show();
	}

	public void showAlertDialog(String message, String positive, View.OnClickListener positiveClick, String negative,
			View.OnClickListener negativeClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, getResStyleId("LibDialog"));
		builder.setAlertMessage(message);
		builder.setPositiveButton(positive, positiveClick);
		builder.setNegativeButton(negative, negativeClick);
		this.mAlertDialog = builder.create();
		this.mAlertDialog.show();
	}

	/**
	 * Creates both popups on first use, then passes the anchor view to showAndHide on each.
	 */
	protected void showMenuPopUp(View view) {
		if (this.mHiddenSectionPopUp == null) {
			this.mHiddenSectionPopUp = new HiddenPopUp(this.mContext);
		}
		if (this.mHiddenMorePopUp == null) {
			this.mHiddenMorePopUp = new HiddenPopUp(this.mContext);
		}
		this.mHiddenSectionPopUp.showAndHide(view);
		this.mHiddenMorePopUp.showAndHide(view);
	}

	protected void showMiddleProgressView(String middleStr) {
		this.mTitleProgressView.setVisibility(View.VISIBLE);
		this.mTitleMiddleTextView.setText(middleStr);
	}

	protected void showTitleCloseLayout(View.OnClickListener l) {
		this.mTitleCloseLayout.setVisibility(View.VISIBLE);
		this.mTitleCloseLayout.setOnClickListener(l);
	}

	/**
	 * Casts the host to BaseActivity without a check, unlike goBack and finishSelf.
	 */
	public void switchFragment(String fragmentTag, Bundle bundle) {
		((BaseActivity) this.mActivity).switchFragment(fragmentTag, bundle);
	}

}
