/*
 * An ImageView that turns its image a full circle every 2 seconds, without end, while it is
 * visible, and stops when it is hidden. Visibility changes on the view itself or on an ancestor go
 * through setVisibleState, which starts or clears one shared RotateAnimation, and attaching to a
 * window starts the spin directly.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ViewProgress extends ImageView {
	private RotateAnimation mRotateAnimation;

	public ViewProgress(Context context) {
		super(context);
	}

	public ViewProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void setVisibleState(int visibility) {
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			stopAnimation();
		} else {
			startAnimation();
		}
	}

	private void startAnimation() {
		// Checks the view's own visibility, because onVisibilityChanged also fires for ancestors,
		// so a visible parent does not start a hidden child. The animation is built once and
		// reused; the call below is View's startAnimation(Animation), not this method.
		if (getVisibility() == View.VISIBLE) {
			if (mRotateAnimation == null) {
				mRotateAnimation = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setDuration(2000);
				mRotateAnimation.setRepeatCount(Animation.INFINITE);
				mRotateAnimation.setRepeatMode(Animation.RESTART);
				mRotateAnimation.setInterpolator(new LinearInterpolator());
			}
			startAnimation(mRotateAnimation);
		}
	}

	private void stopAnimation() {
		clearAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		setVisibleState(visibility);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		setVisibleState(visibility);
	}
}
