/*
 * Binds the current account to a third-party service inside a web view, then reports the outcome.
 * onInitData reads the bind type, optional share data and account, and initWebView uses them to
 * pick the bind URL, so it depends on onInitData having run first. When the page redirects to a
 * URL containing "/m/home", the error and msg query values are read into a BaseResult. Code 0 sets
 * the matching flag in the account's BindInfo, stores the account and announces the update, then
 * goes on to share if share data was passed. Any other code shows an error toast, and loading
 * stops and the fragment goes back in both cases.
 */
package com.evdavan.sdk.ui.setting;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api.ApiUrls;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.ui.BaseWebViewFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class BindThirdPartyFragment extends BaseWebViewFragment {

	/**
	 * Bind type 0 selects QQ binding and 2 selects Sina, in the URL choice, the BindInfo flag and
	 * the share call; any other value leaves the URL null and sets no flag.
	 */
	private short bindType;
	/**
	 * Optional share data read for share_content and share_pic_path; when it is present, a
	 * successful bind goes on to share and a back press hides the platform.
	 */
	private Bundle shareInfo;
	private Account account;

	final class BindWebViewClient extends BaseWebViewFragment.InterceptWebViewClient {

		@Override
		public final boolean urlIntercept(WebView view, String url) {
			Logger.debug("WebViewBindThirdPartyFragment", "url:" + url);
			// Only the redirect to the home page is taken over; every other URL returns false so
			// the web view keeps loading it.
			if (url.contains("/m/home")) {
				try {
					String decodedUrl = URLDecoder.decode(url);
					// Without a '?', indexOf gives -1 and the whole URL is kept. Example:
					// ".../m/home?error=1&msg=bad" gives the pairs "error=1" and "msg=bad", so
					// code 1 and msg "bad".
					String query = decodedUrl.substring(decodedUrl.indexOf("?") + 1);

					String nameValues[] = query.split("&");
					if (nameValues != null && nameValues.length > 0) {
						BaseResult result = new BaseResult();
						for (String nameValue : nameValues) {
							// Keys are matched with contains and the value is everything after the
							// first '='; a non-numeric error value throws, is caught below and the
							// method returns false.
							if (nameValue.contains("error=")) {
								int errorCode = Integer.parseInt(nameValue.substring(nameValue.indexOf("=") + 1));
								result.setCode(errorCode);
							} else if (nameValue.contains("msg=")) {
								String errorMessage = nameValue.substring(nameValue.indexOf("=") + 1);
								result.setMsg(errorMessage);
							}
						}
						Logger.debug("WebViewBindThirdPartyFragment", "code= " + result.getCode() + " msg=" + result.getMsg());

						switch (result.getCode()) {
						case 0:
							ToastUtil.show(mContext, getResString("WebViewBindThirdPartyFragment_1"));
							// 绑定成功
							Account account = mCorePlatform.getCurrentAccount(mContext);
							if (account != null) {
								BindInfo bindInfo = account.getBindInfo();
								// An account with no bind info gets a fresh BindInfo, so the flag
								// can still be set and saved.
								if (bindInfo == null) {
									bindInfo = new BindInfo();
								}
								switch (bindType) {
								case 0:
									bindInfo.setQQBind(true);
									break;
								case 2:
									bindInfo.setSinaBind(true);
									break;
								default:
									break;
								}
								account.setBindInfo(bindInfo);
								mCorePlatform.setCurrentAccount(account);
							}
							// Listeners are notified even when no current account was found.
							AccountManager.getInstance().notifyAccountUpdated(mCorePlatform.getCurrentAccount(mContext));
							// The share goes to the same service that was just bound, chosen by
							// bindType.
							if (shareInfo != null) {
								switch (bindType) {
								case 0:
									String qqWeiboShareContent = shareInfo.getString("share_content");
									String qqWeiboImagePath = shareInfo.getString("share_pic_path");
									EvdavanPlatform.getInstance().shareToQQWeibo(mContext, qqWeiboShareContent, qqWeiboImagePath);
									break;
								case 2:
									String sinaWeiboShareContent = shareInfo.getString("share_content");
									String sinaWeiboImagePath = shareInfo.getString("share_pic_path");
									EvdavanPlatform.getInstance().shareToSinaWeibo(mContext, sinaWeiboShareContent, sinaWeiboImagePath);
									break;
								default:
									break;
								}
							}

							break;
						case 1: {
							showBindError(result);
							break;
						}
						default:
							showBindError(result);
							break;
						}
						// Stops the home page from showing in the web view before leaving the
						// fragment.
						view.stopLoading();
						goBack();
					}
					// Tells the client the URL was consumed.
					return true;
				} catch (Exception e) {
				}
			}
			return false;
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// A page with a certificate error is not loaded.
			handler.cancel();
		}
	}

	/**
	 * An empty server message falls back to a resource string; otherwise the message itself is
	 * shown.
	 */
	private void showBindError(BaseResult result) {
		if (TextUtils.isEmpty(result.getMsg())) {
			ToastUtil.show(mContext, getResString("WebViewBindThirdPartyFragment_2"));
		} else {
			ToastUtil.show(mContext, result.getMsg() + "");
		}
	}

	@Override
	protected final void initWebView() {
		String url = null;
		if (account != null) {
			switch (bindType) {
			case 0:
				url = ApiUrls.getQzoneBindUrl(account.getUserId(), account.getToken(), mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
				break;
			case 2:
				url = ApiUrls.getSinaBindUrl(account.getUserId(), account.getToken(), mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
				break;
			default:
				break;
			}
		}

		// The client is set before loadUrl so the first redirect is already intercepted.
		webView.setWebViewClient(new BindWebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (shareInfo != null) {
			EvdavanPlatform.getInstance().platformHidden(mContext);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		if (getArguments() != null) {
			// A missing bind type defaults to 2, the Sina path.
			bindType = getArguments().getShort("extra_bind_type", (short) 2);
			shareInfo = getArguments().getParcelable("extra_share_info");
		}
		account = mCorePlatform.getCurrentAccount(mContext);
	}

}
