/*
 * A horizontally scrolling strip that holds one GridView laid out as a single row. refreshLayout
 * gives the grid one column per adapter item and a width that fits every column and gap, so the
 * scroll view can move across them. Sizes are read from res-auto attributes when the view is
 * built. resetLayout shows or hides the strip from another view's selected state, and showing it
 * scrolls to the last item.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ViewInjector;

public class CustomHorizontalView extends HorizontalScrollView {

	public static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";

	private BaseAdapter mAdapter;

	private int mPaddingTopAndBottom;
	private int mPaddingLeftAndRight;

	private int mHorizontalSpacing;

	private int mColumnWidth;

	@ResourceId(name = "lib_image_gallery", type = "id")
	private GridView mImageGridView;

	private Context mContext;

	public CustomHorizontalView(Context context) {
		super(context);
		mContext = context;
		initAttribute(context, null);
		initView();
	}

	public CustomHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initAttribute(context, attrs);
		initView();
	}

	public CustomHorizontalView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initAttribute(context, attrs);
		initView();
	}

	private void hiddenLayout() {
		setVisibility(GONE);

	}

	// 没有属性时使用默认值
	private void initAttribute(Context context, AttributeSet attrs) {
		// Each size is an int attribute in the res-auto namespace passed through
		// DensityUtil.dp2px; null attrs or a missing attribute gives 80, 10, 8 and 10.
		mColumnWidth = DensityUtil.dp2px(context, attrs == null ? 80 : attrs.getAttributeIntValue(
				NAME_SPACE, "columnWidth", 80));
		mHorizontalSpacing = DensityUtil.dp2px(context, attrs == null ? 10 : attrs
				.getAttributeIntValue(NAME_SPACE, "horizontalSpacing", 10));
		mPaddingLeftAndRight = DensityUtil.dp2px(context, attrs == null ? 8 : attrs
				.getAttributeIntValue(NAME_SPACE, "paddingLeftAndRight", 8));
		mPaddingTopAndBottom = DensityUtil.dp2px(context, attrs == null ? 10 : attrs
				.getAttributeIntValue(NAME_SPACE, "paddingTopAndBottom", 10));
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceHelper.getResourceId(mContext,
				"lib_horizontal_listview", "layout"), this, true);
		// mImageGridView is assigned nowhere else in this class, so this call has to set it before
		// the lines below use it.
		ViewInjector.inject(this, view);
		setPadding(mPaddingLeftAndRight, mPaddingTopAndBottom,
				mPaddingLeftAndRight, mPaddingTopAndBottom);
		mImageGridView.setColumnWidth(mColumnWidth);
		mImageGridView.setHorizontalSpacing(mHorizontalSpacing);
	}

	private void showLayout() {
		setVisibility(VISIBLE);
		// The refresh and the scroll to the end only happen when there are items to show.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			refreshLayout(true);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayout(false);
	}

	public void refreshLayout(boolean isScrollToEnd) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			int size = mAdapter.getCount();
			// One column per item puts every item in a single row, and NO_STRETCH keeps each
			// column at mColumnWidth.
			mImageGridView.setNumColumns(size);
			mImageGridView.setStretchMode(GridView.NO_STRETCH);
			int columnWidth = mColumnWidth * size;
			int horizontalSpacing = mHorizontalSpacing * (size - 1);
			// Example: 3 items with 80 px columns and 10 px spacing give 240 + 20 = 260 px; once
			// this exceeds the view's width, the strip scrolls.
			int width = columnWidth + horizontalSpacing;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mImageGridView.setLayoutParams(params);
			if (isScrollToEnd) {
				// The short delay lets the new width be laid out before fullScroll moves to the
				// right edge.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						computeScroll();
						fullScroll(View.FOCUS_RIGHT);
					}
				}, 5);
			} else {
				// An x of 0 brings the strip back to its left edge.
				smoothScrollTo(0, getHeight());
			}
		}
	}

	public void resetLayout(View view) {
		// The strip's visibility follows whether the given view is selected.
		if (view.isSelected()) {
			showLayout();
		} else {
			hiddenLayout();
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mImageGridView.setAdapter(mAdapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mImageGridView.setOnItemClickListener(onItemClickListener);
	}
}
