/*
 * Shows a menu of text items in a ListView inside a PopupWindow, placed below an anchor view and
 * toggled by the showAndHide methods. The setters only store settings, and popupWindowSetting
 * applies them on each show: it inflates the list once, sets its background, click listener and
 * adapter, then creates the window or updates its width and height. The default adapter reads
 * POPUP_ITEM_TEXTS on every call, and the default click listener switches on list position. The
 * default single item dismisses the popup and finishes the host Activity.
 */
package com.evdavan.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

import java.lang.reflect.Field;

public class HiddenPopUp {
	public final static int RETURNGAME_ID = 0;
	public final static int[] POPUP_ITEM_IDS = { RETURNGAME_ID };
	public final static String RETURNGAME_TEXT = "返回游戏";
	/**
	 * Instance field, so setItems replaces it per popup; position 0 of this array is the item the
	 * default listener treats as RETURNGAME_ID.
	 */
	public String[] POPUP_ITEM_TEXTS = { RETURNGAME_TEXT };

	public int getPopupWindowHeight() {
		return mPopupWindowHeight;
	}

	public void setPopupWindowHeight(int popupWindowHeight) {
		this.mPopupWindowHeight = popupWindowHeight;
	}

	public void setPopupWindowWidth(int popupWindowWidth) {
		this.mPopupWindowWidth = popupWindowWidth;
	}

	private BaseAdapter mAdapter;

	private int mBackgroundDrawableId;

	private Context mContext;

	private DisplayMetrics mDisplayMetrics;

	private ListView mListView;

	/**
	 * PopupWindow的高度
	 */
	private int mPopupWindowHeight;

	/**
	 * PopupWindow的宽度
	 */
	private int mPopupWindowWidth;

	/**
	 * 用户菜单的窗口
	 */
	private PopupWindow mUserPopWindow;

	private PopupWindow.OnDismissListener mOnDismissListener;

	/**
	 * Position 0 dismisses and then finishes the host with RESULT_OK, which requires mContext to
	 * be an Activity; every other position only dismisses.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case RETURNGAME_ID:
				mUserPopWindow.dismiss();
				((Activity) mContext).setResult(Activity.RESULT_OK);
				((Activity) mContext).finish();
				break;
			default:
				mUserPopWindow.dismiss();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	public HiddenPopUp(Context context) {
		mContext = context;
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		Configuration cfg = mContext.getResources().getConfiguration();
		// Width is one third of a screen side, e.g. 1080x1920 portrait gives 1080/3 = 360 and the
		// same screen in landscape gives heightPixels 1080/3 = 360. Any other orientation value
		// leaves the width at 0 until setPopupWindowWidth is called.
		switch (cfg.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mPopupWindowWidth = mDisplayMetrics.widthPixels / 3;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mPopupWindowWidth = mDisplayMetrics.heightPixels / 3;
			break;
		}
	};

	/**
	 * 修复版本14以下mAnchor为null时异常
	 */
	private void fixPopupWindowSystemBug(final PopupWindow popUp) {
		// Below API 14 the window's private scroll listener is wrapped so it only forwards while
		// the private anchor field is non-null. If the reflection fails, the stack trace is
		// printed and the window keeps its original listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
				anchorField.setAccessible(true);

				/** 得到当前PopupWindow的滚动监听器 */
				final Field scrollField = PopupWindow.class
						.getDeclaredField("mOnScrollChangedListener");
				scrollField.setAccessible(true);

				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) scrollField
						.get(popUp);
				scrollField.set(popUp, new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						try {
							View mAnchor = (View) anchorField.get(popUp);
							if (mAnchor != null) {
								originalListener.onScrollChanged();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private int getPopWindowWidth() {
		return mPopupWindowWidth;
	}

	private int getResId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	private void hide() {
		mUserPopWindow.dismiss();
	}

	/**
	 * 设置popupWindow
	 */
	private void popupWindowSetting() {
		// The list is inflated only once, so its key listener is attached only to a list built
		// here.
		if (mListView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView = (ListView) inflater.inflate(getResId("lib_menu_hiddenpop_list", "layout"),
					null);

			mListView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					boolean flag = false;
					// True only for action 0 (key down) of MENU or BACK, which consumes the press
					// and dismisses; key-up events and other keys return false and pass on.
					if (!(keyEvent.getAction() != 0 || keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK)) {
						flag = true;
						mUserPopWindow.dismiss();
					}
					return flag;
				}
			});
		}

		// Zero means no background was set, so the named default drawable is looked up instead.
		if (mBackgroundDrawableId == 0) {
			mListView.setBackgroundResource(ResourceHelper.getResourceId(mContext,
					"lib_menu_hiddenpop_bg", "drawable"));
		} else {
			mListView.setBackgroundResource(mBackgroundDrawableId);
		}
		mListView.setOnItemClickListener(mItemClickListener);

		if (mAdapter == null) {
			mAdapter = new PopUpItemAdapter();
		}
		mListView.setAdapter(mAdapter);
		// Notifying here lets an adapter reused across shows pick up items replaced by setItems
		// since the last show.
		mAdapter.notifyDataSetChanged();

		// The window is built once as focusable; later shows only push the current width, so
		// setPopupWindowWidth takes effect on the next show.
		if (mUserPopWindow == null) {
			mUserPopWindow = new PopupWindow(mListView, mPopupWindowWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			fixPopupWindowSystemBug(mUserPopWindow);
			mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mUserPopWindow.setOutsideTouchable(false);
			mUserPopWindow.setAnimationStyle(getResId("lib_pop_to_left_top", "anim"));
		} else {
			mUserPopWindow.setWidth(mPopupWindowWidth);
		}
		// A height of 0 means unset and maps to WRAP_CONTENT.
		if (mPopupWindowHeight != 0) {
			mUserPopWindow.setHeight(mPopupWindowHeight);
		} else {
			mUserPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A null listener is skipped, so any listener set earlier stays on the window.
		if (mOnDismissListener != null) {
			mUserPopWindow.setOnDismissListener(mOnDismissListener);
		}
	}

	/**
	 * 显示
	 * 
	 * @param anchor
	 *            弹出框显示的位置基于
	 */
	private void show(View anchor) {
		popupWindowSetting();
		mUserPopWindow.showAsDropDown(anchor);
	}

	/**
	 * 组件anchor靠右，y向下偏移5dp 显示
	 * 
	 * @param anchor
	 *            弹出框显示的位置基于
	 */
	private void showAtRight(View anchor) {
		showAtRight(anchor, 0);
	}

	/**
	 * 组件anchor靠右，y向下偏移5dp 显示
	 * 
	 * @param anchor
	 *            弹出框显示的位置基于
	 * @param offsetX
	 *            x方向的额外偏移量
	 */
	@SuppressWarnings("deprecation")
	private void showAtRight(View anchor, int offsetX) {
		popupWindowSetting();
		// The x offset lines up the right edges of popup and anchor, e.g. width 360 and anchor 100
		// give -(360-100-0) = -260, and offsetX 20 gives -240, moving the popup 20 px right; y
		// drops it 5 dp below the anchor.
		mUserPopWindow.showAsDropDown(anchor, -(getPopWindowWidth() - anchor.getWidth() - offsetX),
				DensityUtil.dipToPx(mContext, 5));
	}

	/**
	 * 组件anchor居中 显示
	 * 
	 * @param anchor
	 *            弹出框显示的位置基于
	 */
	@SuppressWarnings("deprecation")
	private void showInMiddle(View anchor) {
		popupWindowSetting();
		// Half the width difference centres the popup, e.g. -((360-100)/2) = -130.
		mUserPopWindow.showAsDropDown(anchor, -((getPopWindowWidth() - anchor.getWidth()) / 2),
				DensityUtil.dipToPx(mContext, 5));
	}

	public void hidePopupWindow() {
		if (mUserPopWindow != null && mUserPopWindow.isShowing()) {
			mUserPopWindow.dismiss();
		}
	}

	public boolean isShowing() {
		// The null check covers calls made before the first show has built the window.
		return (mUserPopWindow != null) && mUserPopWindow.isShowing();
	}

	/**
	 * 设置adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * 设置背景样式
	 * 
	 * @param drawableResId
	 *            背景drawable的Id
	 */
	public void setBackground(int drawableResId) {
		mBackgroundDrawableId = drawableResId;
	}

	public void setItems(String[] items) {
		this.POPUP_ITEM_TEXTS = items;
	}

	@SuppressWarnings("deprecation")
	public void setListView(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ListView) inflater.inflate(layoutId, null);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener lis) {
		mOnDismissListener = lis;
	}

	/**
	 * 设置列表的点击事件
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener lis) {
		mItemClickListener = lis;
	}

	/**
	 * Toggles: a visible popup is hidden, otherwise it is rebuilt and shown under the view.
	 */
	public void showAndHide(View view) {
		if (isShowing()) {
			hide();
		} else {
			show(view);
		}
	}

	/**
	 * 组件anchor靠右，y向下偏移5dp 显示 显示/隐藏
	 * 
	 * @param anchor
	 *            弹出框显示的位置基于
	 */
	public void showAndHideAtRight(View anchor) {
		showAndHideAtRight(anchor, 0);
	}

	public void showAndHideAtRight(View anchor, int offsetX) {
		if (isShowing()) {
			hide();
		} else {
			showAtRight(anchor, offsetX);
		}
	}

	public void showAndHideInMiddle(View anchor) {
		if (isShowing()) {
			hide();
		} else {
			showInMiddle(anchor);
		}
	}

	/**
	 * 用户弹出框的列表item适配器
	 */
	private class PopUpItemAdapter extends BaseAdapter {

		/**
		 * Passed to setTextSize, which treats it as scaled pixels.
		 */
		int textSize = 16;

		public PopUpItemAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the current array, so setItems(null) would make this throw.
			return POPUP_ITEM_TEXTS.length;
		}

		@Override
		public Object getItem(int position) {
			return POPUP_ITEM_TEXTS[position];
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, matching the default listener's switch on position.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is never reused.
			TextView textView = new TextView(mContext);
			textView.setText(POPUP_ITEM_TEXTS[position]);
			textView.setTextColor(mContext.getResources().getColor(getResId("lib_white", "color")));
			textView.setTextSize(textSize);
			textView.setGravity(Gravity.CENTER);
			// Text is cut to 8 characters by the filter, and longer lines are ellipsized on a
			// single line.
			textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setSingleLine(true);
			textView.setPadding(0, 20, 0, 20);
			textView.setBackgroundResource(getResId("lib_select_dialog_item_selector", "drawable"));
			return textView;
		}
	}
}
