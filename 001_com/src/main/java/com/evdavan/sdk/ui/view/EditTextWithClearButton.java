/*
 * An EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text. Lifting a touch over that icon empties the field. Text changes and focus changes
 * both re-run manageClearButton to keep the icon in step.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextWithClearButton extends EditText {

	private Drawable mDrawable;
	private Context mContext;

	public EditTextWithClearButton(final Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditTextWithClearButton(final Context context,
			final AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		init();
	}

	public EditTextWithClearButton(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {

		mDrawable = getResources().getDrawable(
				getResId("lib_clear_edit", "drawable"));
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size here and again in updateClearDrawable.
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
				mDrawable.getIntrinsicHeight());

		manageClearButton();

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditTextWithClearButton et = EditTextWithClearButton.this;

				// Index 2 is the right drawable; with no icon showing, taps go through untouched.
				if (et.getCompoundDrawables()[2] == null)
					return false;

				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;

				// Hit test example: with width 400, right padding 10 and a 40 px icon, an up event
				// at x above 350 clears the text.
				if (event.getX() > et.getWidth() - et.getPaddingRight()
						- mDrawable.getIntrinsicWidth()) {
					et.setText("");
					removeClearButton();
				}
				// Returning false lets EditText handle the touch as well, so focus and cursor
				// placement still work.
				return false;
			}
		});

		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				manageClearButton();
			}
		});

		this.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				manageClearButton();
			}

		});
	}

	private void manageClearButton() {
		// Empty text or lost focus hides the icon, so it never shows on an unfocused field.
		if (this.getText().toString().equals("") || !isFocused())
			removeClearButton();
		else
			addClearButton();
	}

	protected void addClearButton() {
		// Keeps the left, top and bottom drawables and replaces only the right one.
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
				this.getCompoundDrawables()[1], mDrawable,
				this.getCompoundDrawables()[3]);
	}

	protected int getResId(String name, String type) {
		return getResources().getIdentifier(name, type,
				mContext.getPackageName());
	}

	protected void removeClearButton() {
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
				this.getCompoundDrawables()[1], null,
				this.getCompoundDrawables()[3]);
	}

	public void updateClearDrawable(int resId) {
		mDrawable = mContext.getResources().getDrawable(resId);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
				mDrawable.getIntrinsicHeight());
		// Shows the new icon at once whatever the text or focus; the next text or focus change
		// applies manageClearButton's rule again.
		addClearButton();
	}
}
