package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Content of the float-ball menu panel. The panel slides in and out by animating its left or
 * right padding, so each side has its own setter.
 */
public class SpreadLinearLayout extends LinearLayout {

	public SpreadLinearLayout(Context context) {
		super(context);
	}

	public SpreadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaddingLeft(int left) {
		// setPadding sets all four sides, so the other three are read back and kept unchanged.
		setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	public void setPaddingRight(int right) {
		setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
	}
}
