package com.tortatix.sdk.core.ui.floatview.snap;

import com.tortatix.sdk.core.ui.floatview.FloatViewController;

/**
 * Makes the float view opaque while dragged and, on release, slides it to the nearer side edge.
 */
public final class EdgeSnapper {

	private final FloatViewController	controller;

	private EdgeSnapper(FloatViewController controller) {
		this.controller = controller;
	}

	public static EdgeSnapper create(FloatViewController controller) {
		return new EdgeSnapper(controller);
	}

	public void onMove() {
		controller.onDragMove();
	}

	/**
	 * Asks the controller's handler for the slide with message 0, then returns to the idle alpha
	 * at once.
	 */
	public void onRelease() {
		controller.getHandler().sendEmptyMessage(0);
		controller.onDragEnd();
	}
}
