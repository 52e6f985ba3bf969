/*
 * Base class for pay-screen fragments that wraps each subclass's content view in a shared layout
 * with a top bar, back button, title and separator. onCreate stores the host activity as the
 * context, gets the input method service and the orientation, then calls onInit. onCreateView
 * inflates the base layout, puts the result of createContentView into the content frame and hides
 * the title bar. The resource-id helpers resolve names in the host's package, so they work only
 * after onCreate has set context. Back navigation, from the button or from the confirm dialog,
 * goes through exitActivity to the host BaseActivity.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.Logger;
import com.evdavan.pay.ui.view.ResizeLayout;

/**
 * Fragment基类
 * <p/>
 * 封装了布局的创建，提供创建布局的抽象方法
 */
public abstract class BaseFragment extends Fragment {
	protected Context context;
	protected Activity activity;
	protected InputMethodManager inputMethodManager;
	/**
	 * Frame that holds the subclass's content view; this class clears it before adding each new
	 * content view.
	 */
	protected FrameLayout contentLayout;
	protected LinearLayout topLayout;
	protected ResizeLayout rootLayout;
	protected TextView backButton;
	protected TextView titleView;
	private TextView titleSeparator;

	// false lets the content view be rebuilt on configuration changes
	private boolean keepContent = true;
	/**
	 * Latest known screen orientation, set in onCreate and refreshed on each configuration change.
	 */
	private int orientation;

	/**
	 * Looks up a view id by name in the host package; getIdentifier yields 0 when no such resource
	 * exists.
	 */
	private int getViewId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	protected final int getStyleId(String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	/**
	 * Makes onConfigurationChanged rebuild the content view; by default the first content view is
	 * kept.
	 */
	protected final void allowContentRebuild() {
		keepContent = false;
	}

	/**
	 * The confirm button leaves through exitActivity and the cancel button only closes the dialog;
	 * touching outside the dialog does not close it.
	 */
	protected final void showConfirmDialog(String title, String message) {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitActivity();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton("确定", clickListener);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows or hides the top bar and its separator together; it needs onCreateView to have run
	 * first, because both views are looked up there.
	 */
	protected void setTitleVisible(boolean visible) {
		topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		titleSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected final int getLayoutId(String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	protected final int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	protected void onInit() {

	}

	protected final int getDrawableId(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Supplies the subclass's content and may return null, in which case the content frame is left
	 * unchanged; it is called from onCreateView and, after allowContentRebuild, on each
	 * configuration change.
	 */
	protected abstract View createContentView();

	public void goBack() {
		exitActivity();
	}

	/**
	 * Hands back navigation to the host only when the host is a BaseActivity; with any other host
	 * this does nothing.
	 */
	protected final void exitActivity() {
		if ((activity instanceof BaseActivity)) {
			((BaseActivity) activity).navigateBack();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log("BaseFragment", "onActivityCreated");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		// With rebuild allowed, a new content view replaces the old one, and a null result keeps
		// the current view.
		if (!keepContent) {
			View view = createContentView();

			if (view != null) {
				contentLayout.removeAllViews();
				contentLayout.addView(view);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("BaseFragment", "onCreate");
		// Both fields point to the same host activity, and every resource lookup in this class
		// depends on them being set here.
		context = getActivity();
		activity = getActivity();
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		orientation = getResources().getConfiguration().orientation;

		// Subclass hook, run after the fields above are ready so that it can use them.
		onInit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.log("BaseFragment", "onCreateView");
		// The cast requires the root of the base layout to be a ResizeLayout.
		rootLayout = (ResizeLayout) inflater.inflate(getLayoutId("pay_fragment_base_layout"), container, false);
		contentLayout = (FrameLayout) rootLayout.findViewById(getViewId("content_layout"));
		topLayout = (LinearLayout) rootLayout.findViewById(getViewId("top_layout_id"));

		View view = createContentView();
		if (view != null) {
			contentLayout.removeAllViews();
			contentLayout.addView(view);
		}

		View rootView = rootLayout;
		titleSeparator = (TextView) rootView.findViewById(getViewId("title_seperator"));
		backButton = (TextView) rootView.findViewById(getViewId("goback"));
		titleView = (TextView) rootView.findViewById(getViewId("title"));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// The title bar starts hidden; this call must come after the separator lookup, because
		// setTitleVisible touches the separator.
		setTitleVisible(false);

		return rootLayout;
	}

}
