/*
 * Wraps a WebView so the hosting screen hears about scrolling and controls what BACK does. On
 * BACK, the page history is walked back first. Only when no history is left is the go-back
 * listener asked to finish. Both listeners are optional and can be replaced at any time.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling, and on BACK goes back in its history or, with no history
 * left, asks its listener to finish.
 */
public class CustomWebView extends WebView {

	private IScrollListener mScrollListener;
	private IGoBackListener mGoBackListener;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(IScrollListener l) {
		mScrollListener = l;
	}

	public void setGoBackListener(IGoBackListener l) {
		mGoBackListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no scroll listener set, scrolling is silent.
		if (mScrollListener != null) {
			mScrollListener.onScroll();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				goBack();
				return true;
			}
			if (mGoBackListener != null) {
				mGoBackListener.finish();
				return true;
			}
		}
		// Reached for every key other than BACK, and for BACK when there is no history and no
		// go-back listener, so default handling still gets the event.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 滚动listener
	 */
	public interface IScrollListener {
		void onScroll();
	}

	/**
	 * 返回listener
	 */
	public interface IGoBackListener {
		void finish();
	}
}
