package com.tortatix.sdk.core.cs.widget;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a chat bubble, kept Spannable so FAQ links can be set on it.
 */
public class ContentTextView extends TextView {

	public ContentTextView(Context context) {
		super(context);
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initStyle() {
		// 15 sp, since setTextSize(float) uses scaled pixels; line spacing is 1.2 times the font
		// height.
		setTextSize(15);
		setLineSpacing(0, 1.2f);
	}

	public void setContent(String content) {
		// SPANNABLE lets link spans be added to the text afterwards without replacing it.
		setText(content, BufferType.SPANNABLE);
	}

	public void applyMovementMethod(MovementMethod movementMethod) {
		setMovementMethod(movementMethod);
	}

	public CharSequence getContentText() {
		return getText();
	}
}
