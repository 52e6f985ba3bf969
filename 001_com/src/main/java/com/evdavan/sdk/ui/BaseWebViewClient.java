/*
 * WebViewClient base that stops loading when the device has no network and otherwise passes URL
 * handling to shouldHandleUrl. On API levels above 13 the check runs in shouldOverrideUrlLoading,
 * where its return value decides whether the WebView loads the URL. On lower levels it runs from
 * onPageStarted, and its result is ignored.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.NetworkChecker;

/**
 * webview 客户端
 * 
 */
public abstract class BaseWebViewClient extends WebViewClient {

	private Context context;
	
	/**
	 * 是否忽略第一次载入
	 */
	private boolean ignoreFirstLoad;

	/**
	 * 处理UrL
	 */
	public abstract boolean shouldHandleUrl(WebView view, String url);
	
	/**
	 * 构造方法，设置第一次载入可忽略
	 * 
	 * @param context
	 */
	protected BaseWebViewClient(Context context) {
		this.ignoreFirstLoad = true;
		this.context = context;
	}

	private static boolean isHoneycombMr2OrLater() {
		return Build.VERSION.SDK_INT > 13;
	}

	/**
	 * 处理url,当没开启网络时，停止载入
	 */
	private boolean handleUrlLoading(WebView webview, String url) {
		if (!NetworkChecker.getInstance(webview.getContext()).isNetworkAvailable()) {
			// 处理没网
			webview.stopLoading();
			// Returning true marks the URL as handled, so the WebView does not load it.
			return true;
		} else {
			return shouldHandleUrl(webview, url);
		}
	}

	/**
	 * 载入页面开始，当首次载入并且没有网时，不进行任何处理
	 */
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		// Only the first page start seen without network is skipped, and only that case clears the
		// flag. If the first load has network, the flag stays true for a later offline start.
		if ((this.ignoreFirstLoad) && (!NetworkChecker.getInstance(webview.getContext()).isNetworkAvailable())) {
			this.ignoreFirstLoad = false;
			return;
		}
		if (!isHoneycombMr2OrLater()) {
			handleUrlLoading(webview, url);
		}
	}

	/**
	 * 重写URL载入，安卓系统版本高于Android 3.2的情况
	 */
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (isHoneycombMr2OrLater()) {
			return handleUrlLoading(webview, url);
		}
		return super.shouldOverrideUrlLoading(webview, url);
	}
}
