/*
 * Wraps one TextView showing a dot in an application-level window that never takes focus, placed
 * by the top-left x and y held in params. params keeps the position whether or not the view is
 * attached, and changes reach the window manager only while showing is true. show and hide add or
 * remove the view at most once each, tracked by showing. The button is fully opaque while dragged
 * and at 128 of 255 when idle.
 */
package com.tortatix.sdk.core.ui.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The core float view's window: a small round button laid over the app.
 */
public final class FloatWindow {

	/**
	 * Alpha on a 0 to 255 scale; setAlpha divides by 255f, so 128 gives about 0.5 opacity.
	 */
	private static final int					IDLE_ALPHA	= 128;

	private final WindowManager					windowManager;
	private final WindowManager.LayoutParams	params		= new WindowManager.LayoutParams();
	private final TextView						view;
	private final int							viewType;
	private boolean								showing;

	public FloatWindow(Context context, int viewType, FloatViewItem[] items) {
		this.viewType = viewType;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = new TextView(context);
		view.setText("●");
		view.setTextSize(32);
		view.setGravity(Gravity.CENTER);
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The view is not yet added here, so reset only sets params and alpha.
		reset();
	}

	public void setTouchListener(View.OnTouchListener listener) {
		view.setOnTouchListener(listener);
	}

	public int getViewWidth() {
		return view.getWidth();
	}

	public int getViewHeight() {
		return view.getHeight();
	}

	public void updatePosition(int x, int y) {
		params.x = x;
		params.y = y;
		if (showing) {
			windowManager.updateViewLayout(view, params);
		}
	}

	public void show() {
		if (!showing) {
			windowManager.addView(view, params);
			showing = true;
		}
	}

	public void hide() {
		if (showing) {
			windowManager.removeView(view);
			showing = false;
		}
	}

	public void setAlpha(int alpha) {
		view.setAlpha(alpha / 255f);
	}

	public void onDragMove() {
		setAlpha(255);
	}

	public void onDragEnd() {
		setAlpha(IDLE_ALPHA);
	}

	/** Back to the start place: place 0 docks left, any other right, both at the top. */
	public void reset() {
		params.x = viewType == 0 ? 0 : windowManager.getDefaultDisplay().getWidth();
		params.y = 0;
		setAlpha(IDLE_ALPHA);
		if (showing) {
			windowManager.updateViewLayout(view, params);
		}
	}
}
