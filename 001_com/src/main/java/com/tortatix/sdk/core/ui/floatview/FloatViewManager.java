/*
 * Holds one lazily built FloatViewController for all callers: dismiss hides it, and destroy also
 * drops it so the next show builds a new one.
 */
package com.tortatix.sdk.core.ui.floatview;

import android.content.Context;

/**
 * Keeps the one core float view: shows it, hides it and drops it.
 */
public final class FloatViewManager {

	private static final FloatViewManager	INSTANCE	= new FloatViewManager();
	private FloatViewController				controller;

	public static FloatViewManager getInstance() {
		return INSTANCE;
	}

	public void show(Context context, int place, FloatViewItem[] items) {
		if (controller == null) {
			// Built only on the first show after start or destroy; later calls reuse it and ignore
			// their place and items.
			controller = new FloatViewController(context, place, items);
		}
		controller.show();
	}

	public void dismiss(Context context) {
		if (controller != null) {
			controller.hide();
		}
	}

	public void destroy(Context context) {
		dismiss(context);
		controller = null;
	}
}
