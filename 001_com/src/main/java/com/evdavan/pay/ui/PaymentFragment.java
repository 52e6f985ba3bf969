/*
 * Shows a web page that either pays an order (payType 1) or recharges (payType 2), and tracks the
 * outcome in payState: 0 means not finished, 2 success and 3 failure. The page calls back through
 * a JavaScript object named "pay", which can start the Alipay plugin, report a page state or
 * signal an invalid token. The calls that act on the payer or on PayManager are posted to handler.
 * A redirect to a "/m/charge/ret" URL ends the flow with a code read from its query, and onDestroy
 * reports payState for order payments. Height changes reach handler as messages 0 and 1, which
 * toggle the title bar.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.pay.api.OrderApi;
import com.evdavan.pay.api.OrderParser;
import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.pay.util.LoginChecker;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.ToastUtil;
import com.evdavan.pay.ui.view.ResizeLayout;

import java.net.URLDecoder;

public class PaymentFragment extends BaseFragment implements
		ResizeLayout.OnResizeListener {
	private String title;
	private String forwardUrl;
	private WebView webView;
	private ProgressDialog progressDialog;
	private int payType = 1;
	private int payState = 0;
	private MobileSecurePayer payer = new MobileSecurePayer();

	private final static int RQF_PAY = 1000;

	@Override
	protected final void onInit() {
		if (getArguments() != null) {
			// getInt returns 0 when the key is absent; that falls into the default branch and
			// leaves title and forwardUrl null.
			payType = getArguments().getInt("payType");
			switch (payType) {
			case 1:
				title = "支付";
				forwardUrl = getArguments().getString("order_forward_url");
				break;
			case 2:
				title = "充值";
				// The recharge URL variant depends on login: 3 when logged in, 2 otherwise.
				forwardUrl = OrderApi.createDirectCharge(LoginChecker
						.isLoggedIn(context) ? 3 : 2);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected final View createContentView() {
		rootLayout.setOnResizeListener(this);
		View view = getActivity().getLayoutInflater().inflate(
				getResourceId("pay_webview", "layout"), null);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在打开网页");

		webView = (WebView) view.findViewById(
				getResourceId("lib_pay_webview", "id"));
		webView.setWebViewClient(new PayWebViewClient());
		webView.setWebChromeClient(new PayChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach ObjectForJS as window.pay, and the script injected in onPageFinished
		// relies on this name.
		webView.addJavascriptInterface(new ObjectForJS(), "pay");
		webView.loadUrl(forwardUrl);
		return view;
	}

	@Override
	protected final void setTitleVisible(boolean isKeyboardShow) {
		// The argument is ignored, so the title bar is always shown here. The resize-driven toggle
		// in handler calls the superclass method directly to get around this.
		super.setTitleVisible(true);
		titleView.setText(title);
		backButton.setText("返回游戏");
		backButton.setCompoundDrawables(null, null, null, null);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
	}

	@Override
	public final void goBack() {
		// Back steps through web history first and only asks to leave once the first page is
		// reached.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			confirmExit();
		}
	}

	private void confirmExit() {
		// Anything short of a recorded success (2) asks the user before leaving.
		if (payState != 2) {
			showConfirmDialog("提示", title + "还未完成，确定要返回游戏？");
		} else {
			exitActivity();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PaymentFragment.super.setTitleVisible(true);
				break;
			case 1:
				PaymentFragment.super.setTitleVisible(false);
				break;
			case 1000: {
				// Message 1000 is RQF_PAY, sent by the payer with its raw result string in obj.
				Logger.debug("PaymentFragment", msg.obj.toString());
				AlipayPluginResult ap = OrderParser.parseAlipayResult(msg.obj.toString());
				if (ap != null) {
					if (ap.isPluginPaySuccess()) {
						ToastUtil.show(context, "付款成功");
						if (payType == 2) {
							exitActivity();
						} else {
							// For order payments with web history, the cache is cleared and the
							// page goes back instead of closing. With no history, the payment is
							// marked successful and the screen closes.
							if (webView.canGoBack()) {
								webView.clearCache(true);
								webView.goBack();
							} else {
								payState = 2;
								exitActivity();
							}
						}
					} else {
						// A failure shows the plugin's message only when it is non-empty; a null
						// parse result does nothing.
						if (!TextUtils.isEmpty(ap.getMsg())) {
							ToastUtil.show(context, "" + ap.getMsg());
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private class ObjectForJS {
		@JavascriptInterface
		public void callAlipayPlugin(final String orderInfo) {
			Logger.info("PaymentFragment", "callAlipayPlugin : " + orderInfo);
			handler.post(new Runnable() {

				@Override
				public void run() {
					payer.pay(orderInfo, handler, RQF_PAY, getActivity());
				}
			});
		}

		@JavascriptInterface
		public void readEvdavanPayState(String xx) {
			Logger.info("PaymentFragment", "readEvdavanPayState : " + xx);
			// Only the exact state "notice success" marks the flow complete; any other value
			// leaves payState unchanged.
			if ("notice success".equals(xx)) {
				payState = 2;
			}
		}

		@JavascriptInterface
		public void callbackOnTokenInvalid() {
			Logger.info("PaymentFragment", "callbackOnTokenInvalid");
			handler.post(new Runnable() {

				@Override
				public void run() {
					PayManager.ensureConfig().logout();
				}
			});
		}
	}

	private final class PayChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message).setPositiveButton("确定", null);
			builder.create().show();
			// The alert is confirmed at once, so the script continues without waiting for the
			// native dialog to close.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The script stays blocked on confirm() until one of the two
									// buttons resolves result.
									result.confirm();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							}).create().show();
			return true;
		}
	}

	private final class PayWebViewClient extends BaseWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.debug("PaymentFragment", url);
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public boolean shouldLoadUrl(WebView view, String url) {
			boolean isHandled = false;
			if (url.contains("/m/charge/ret")) {
				int code = -1;
				try {
					// Example: ".../m/charge/ret?order=9&code=0" splits into "order=9" and
					// "code=0" and yields code 0. With no "?", indexOf gives -1 and the whole URL
					// is scanned. A missing or non-numeric code leaves -1.
					url = URLDecoder.decode(url);
					String params = url.substring(url.indexOf("?") + 1);
					String[] args = params.split("\\&");
					if (args != null && args.length > 0) {
						for (String arg : args) {
							if (arg.contains("code=")) {
								code = Integer.parseInt(arg.substring(arg
										.indexOf("=") + 1));
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Only order payments set payState here: code 0 is success (2), and any other
				// value, including -1, is failure (3).
				if (payType == 1) {
					if (code == 0) {
						payState = 2;
					} else {
						payState = 3;
					}
				}
				view.stopLoading();
				getActivity().setResult(Activity.RESULT_OK);
				exitActivity();
				// Returns true only for the return URL; every other URL returns false.
				isHandled = true;
			}
			return isHandled;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any page with a certificate error stops loading.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After each page load, the class of the first section element is pushed into
			// readEvdavanPayState through the "pay" bridge.
			view.loadUrl("javascript:window.pay.readEvdavanPayState(document.getElementsByTagName('section')[0].getAttribute('class'));");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("PaymentFragment", "onDestroy");
		webView.destroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Order payments report whatever payState holds when the fragment is destroyed; recharges
		// only set the records-loaded flag.
		if (payType == 1) {
			PayManager.ensureConfig().notifyPayResult(payState);
		}
		if (payType == 2) {
			PayManager.ensureConfig().setRecordsLoaded(true);
		}
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// Requiring equal widths limits this to height-only changes. A shrink sends 0, which shows
		// the title; growth sends 1, which hides it.
		if (w == oldw) {
			Message msg = new Message();
			if (h < oldh) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}
			handler.sendMessage(msg);
		}
	}
}
