package com.evdavan.sdk.ui;

import android.view.View;
import android.webkit.WebView;

/**
 * 网页Fragment基类：内容区是一个开启了JavaScript的WebView，创建后交给子类设置客户端并载入页面
 */
public abstract class BaseWebViewFragment extends BaseFragment {

	protected WebView webView;

	/**
	 * WebView已创建，设置客户端并载入页面
	 */
	protected abstract void initWebView();

	@Override
	protected View onInitView(View rootView) {
		webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		initWebView();
		return webView;
	}

	/**
	 * 拦截URL的客户端，没有网络时停止载入
	 */
	public abstract class InterceptWebViewClient extends BaseWebViewClient {

		public InterceptWebViewClient() {
			super(mContext);
		}

		/**
		 * 返回true表示URL已处理，WebView不再载入
		 */
		public abstract boolean urlIntercept(WebView view, String url);

		@Override
		public final boolean shouldHandleUrl(WebView view, String url) {
			return urlIntercept(view, url);
		}
	}
}
