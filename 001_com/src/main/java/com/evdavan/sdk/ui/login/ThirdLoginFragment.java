/*
 * Drives login and account completion through a web page for provider codes 1, 2 and 3. The
 * "action_type" argument set to "account_type_complete" selects the set-account pages, built from
 * the current login's user id and token; otherwise the plain login pages are built from the app
 * and channel ids. A custom web view client watches for a URL containing "/m/home", splits its
 * decoded query into key=value pairs, and then either handles a completion result code or builds
 * an Account. The Account is passed to LoginAccountTask, which calls LoginFlow.loginByAccount and
 * then opens activation or finishes the login.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.LoginFlow;
import com.evdavan.sdk.api.ApiUrls;
import com.evdavan.sdk.report.ReportManager;
import com.evdavan.sdk.ui.BaseTask;
import com.evdavan.sdk.ui.BaseWebViewFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class ThirdLoginFragment extends BaseWebViewFragment {

	/**
	 * Provider code from the "platform" argument, defaulting to 0. For any value other than 1, 2
	 * or 3, getLoginUrl returns null.
	 */
	private short platform;
	/**
	 * Taken from "isTortatixLoginUnique". When it is true, closing or backing out of the page
	 * hides the platform, and an active login calls finishLogin.
	 */
	private boolean tortatixLoginUnique;
	private boolean hasPlatform;
	private String actionType;

	/**
	 * Returns null when the platform code is not 1 to 3, or in completion mode when there is no
	 * login account.
	 */
	final String getLoginUrl() {
		String url = null;
		if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
			Account account = mCorePlatform.getLoginAccount(mContext);
			if (account != null) {
				if (platform == 2) {
					url = ApiUrls.getSinaSetAccountUrl(account.getUserId(), account.getToken(), mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
				} else if (platform == 1) {
					url = ApiUrls.getQQSetAccountUrl(account.getUserId(), account.getToken(), mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
				} else if (platform == 3) {
					url = ApiUrls.getMoauthChooseUrl(account.getUserId(), account.getToken(), mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
				}
			}
		} else {
			if (platform == 2) {
				url = ApiUrls.getSinaLoginUrl(mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
			} else if (platform == 1) {
				url = ApiUrls.getTencentLoginUrl(mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
			} else if (platform == 3) {
				url = ApiUrls.getMoauthUrl(mCorePlatform.getAppId(mContext), mCorePlatform.getChannelId(mContext));
			}
		}
		return url;
	}

	@Override
	protected final void initWebView() {
		String url = getLoginUrl();
		// The client is set before loadUrl, so the first page already passes through urlIntercept.
		webView.setWebViewClient(new ThirdLoginWebViewClient());
		webView.loadUrl(url);

		showTitleCloseLayout(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				((LoginActivity) getActivity()).animateExit(ThirdLoginFragment.this.platform);
				goBack();
				if (tortatixLoginUnique) {
					EvdavanPlatform.getInstance().platformHidden(mContext);
				}
			}
		});
	}

	private final class ThirdLoginWebViewClient extends BaseWebViewFragment.InterceptWebViewClient {

		public ThirdLoginWebViewClient() {
		}

		@Override
		public final boolean urlIntercept(WebView view, String url) {
			// Only the part before the query is logged, since the query carries the login token
			int queryStart = url.indexOf("?");
			Logger.log("FragmentThirdLoginOrComplete", "url:" + (queryStart >= 0 ? url.substring(0, queryStart) : url));
			// Only URLs containing "/m/home" end the web flow, and for those the method returns
			// true. Any other URL, or an exception while parsing, such as a non-numeric userId or
			// error value, returns false.
			boolean isLoginSuccess = url.contains("/m/home");
			try {
				if (isLoginSuccess) {
					String decodeUrl = URLDecoder.decode(url);
					// Takes everything after the first '?'. For
					// "…/m/home?error=0&msg=ok&nickname=Bob" this gives ["error=0", "msg=ok",
					// "nickname=Bob"]. With no '?', indexOf gives -1, so the whole URL is split.
					String substring = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
					String[] datas = substring.split("&");
					if (datas != null && datas.length > 0) {
						if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
							BaseResult baseDataResponse = new BaseResult();
							Account account = mCorePlatform.getLoginAccount(mContext);
							// Pairs are matched with contains, and each value is the text after
							// the first '='. If no "error=" pair exists, the code keeps the
							// default of BaseResult.
							for (final String text : datas) {
								if (text.contains("error=")) {
									baseDataResponse.setCode(Integer.parseInt(text.substring(text.indexOf("=") + 1)));
								} else if (text.contains("msg=")) {
									baseDataResponse.setMsg(text.substring(text.indexOf("=") + 1));
								}
							}
							// Code -100 shows an alert naming the provider, with two choices. One
							// logs in with the userId and token parsed from the same query. The
							// other reloads the page from getLoginUrl. Loading is stopped while
							// the alert is open.
							if (baseDataResponse.getCode() == -100) {
								String platformName = "";
								switch (platform) {
								case 1:
									platformName = getResString("lib_tencent");
									break;
								case 2:
									platformName = getResString("lib_sina");
									break;
								case 3:
									platformName = getResString("lib_pwrd");
									break;
								default:
									break;
								}
								final Account loginAccount = new Account();
								for (final String text : datas) {
									if (text.contains("userId=")) {
										loginAccount.setUserId(Integer.parseInt(text.substring(text.indexOf("=") + 1)));
									} else if (text.contains("token=")) {
										loginAccount.setToken(text.substring(text.indexOf("=") + 1));
									}
								}
								showAlertDialog(String.format(getResString("ThirdLoginFragment_alert"), platformName, platformName, platformName), String.format(
										getResString("ThirdLoginFragment_alert_login"), platformName), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new LoginAccountTask(loginAccount).execute();
									}
								}, getResString("ThirdLoginFragment_alert_bind_other_account"), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										webView.loadUrl(getLoginUrl());
									}
								});

								webView.stopLoading();
							} else {
								// Code 0 copies the nickname and this provider code onto the
								// current account and saves it. Code 10010 copies the nickname and
								// the "flag" value instead. Code 1 is only logged. For every code
								// except -100, the server message is shown and the activity
								// closes.
								if (baseDataResponse.getCode() == 0) {
									Logger.log("FragmentThirdLoginOrComplete", "bind success");
									for (final String text : datas) {
										if (text.contains("nickname=")) {
											account.setNick(text.substring(text.indexOf("=") + 1));
										}
									}
									account.setPlatform(platform);
									AccountManager.getInstance();
									AccountManager.saveAccount(mContext, account);
									// Result code 2, rather than RESULT_OK, tells the caller that
									// a completion was saved.
									getActivity().setResult(2);
								} else if (baseDataResponse.getCode() == 1) {
									Logger.log("FragmentThirdLoginOrComplete", "bind failure " + datas[0] + " " + datas[1]);
								} else if (baseDataResponse.getCode() == 10010) {
									Logger.log("FragmentThirdLoginOrComplete", "bind failure " + datas[0] + " " + datas[1]);
									for (final String text : datas) {
										if (text.contains("nickname=")) {
											account.setNick(text.substring(text.indexOf("=") + 1));
										} else if (text.contains("flag=")) {
											account.setPlatform(Short.parseShort(text.substring(text.indexOf("=") + 1)));
											account.setPlatform(Short.parseShort(text.substring(text.indexOf("=") + 1)));
										}

									}
									AccountManager.getInstance();
									AccountManager.saveAccount(mContext, account);
								}
								ToastUtil.show(mContext, baseDataResponse.getMsg());
								closeFragment();
							}
						} else {
							// In plain login mode an Account is built from the pairs. "isActive"
							// is matched without '='. Only a positive userId starts the login;
							// anything else shows a toast and closes.
							final Account account = new Account();
							for (final String text : datas) {
								if (text.contains("userId=")) {
									account.setUserId(Integer.parseInt(text.substring(text.indexOf("=") + 1)));
								} else if (text.contains("username=")) {
									account.setUserName(text.substring(text.indexOf("=") + 1));
								} else if (text.contains("nickname=")) {
									account.setNick(text.substring(text.indexOf("=") + 1));
								} else if (text.contains("token=")) {
									account.setToken(text.substring(text.indexOf("=") + 1));
								} else if (text.contains("flag=")) {
									account.setPlatform(Short.parseShort(text.substring(text.indexOf("=") + 1)));
								} else if (text.contains("isActive")) {
									account.setActiveState(Boolean.parseBoolean(text.substring(text.indexOf("=") + 1)));
								}
							}
							if (account.getUserId() > 0) {
								new LoginAccountTask(account).execute();
							} else {
								ToastUtil.show(mContext, getResString("ThirdLoginFragment_4"));
								closeFragment();
							}
						}
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so the page is never shown.
			handler.cancel();
		}
	}

	/**
	 * Finishes the activity only while the fragment is still attached.
	 */
	private void closeFragment() {
		webView.stopLoading();
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	final class LoginAccountTask extends BaseTask {

		private Account account;

		public LoginAccountTask(Account account) {
			super(mContext, "", false);
			this.account = account;
		}

		@Override
		protected final void onSuccess(BaseResult<?> baseResult) {
			Account acc = mCorePlatform.getLoginAccount(mContext);
			// Nothing happens if the fragment has been detached or no login account is stored.
			if (getActivity() != null && acc != null) {
				// An inactive account opens the activation screen with request code 11 instead of
				// completing the login; this screen stays open for its result.
				if (!acc.getActiveState()) {
					Intent intent = new Intent(mContext, GameActivateActivity.class);
					getActivity().startActivityForResult(intent, 11);
				} else {
					ReportManager.getInstance().report(mContext, "login");
					if (tortatixLoginUnique || "account_type_complete".equals(actionType)) {//账号完善时万美登录成功后应该退出整个登录框架
						EvdavanPlatform.getInstance().finishLogin(mContext, 1);
					}
					// onLoginSuccess and RESULT_OK come after the optional finishLogin call, and
					// then the screen closes.
					mCorePlatform.onLoginSuccess(mContext);
					getActivity().setResult(Activity.RESULT_OK);
					closeFragment();
				}
			}
		}

		@Override
		protected final void onFailure(BaseResult<?> baseResult) {
			// A failed login closes the screen instead of returning to the web page.
			closeFragment();
		}

		@Override
		protected final boolean isDialogSuppressed() {
			// With no network the task cancels itself and suppresses its dialog. Otherwise
			// BaseTask decides.
			boolean suppressed = true;
			NetworkChecker checker = NetworkChecker.getInstance(mContext);
			if (checker.isNetworkAvailable()) {
				suppressed = super.isDialogSuppressed();
			} else {
				cancel(true);
			}
			return suppressed;
		}

		@Override
		protected final void showNetworkError() {
			// After BaseTask handles the network error, the screen is closed.
			super.showNetworkError();
			closeFragment();
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			LoginFlow.getInstance();
			// The provider code is passed boxed to loginByAccount along with the parsed account.
			return LoginFlow.loginByAccount(mContext, account, Short.valueOf(platform));
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the web view's history first, and only leaves the screen when no page
		// is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			if (tortatixLoginUnique) {// 万美登录退出后，应该隐藏老虎登录主界面到桌面
				EvdavanPlatform.getInstance().platformHidden(mContext);
			}
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		if (getArguments() != null) {
			platform = getArguments().getShort("platform", (short) 0);
			actionType = getArguments().getString("action_type");
			if (platform != 0) {
				hasPlatform = true;
			} else {
				hasPlatform = false;
			}
			tortatixLoginUnique = getArguments().getBoolean("isTortatixLoginUnique");
		}
	}

	@Override
	protected void onInitTitle(boolean isLandScape) {
		// With a provider set, the base title setup receives false.
		super.onInitTitle(!hasPlatform);
		if (platform == 2) {
			mTitleReturnTextView.setText(getResString("ThirdLoginFragment_1"));
		} else if (platform == 1) {
			mTitleReturnTextView.setText(getResString("ThirdLoginFragment_2"));
		} else if (platform == 3) {
			mTitleReturnTextView.setText(getResString("ThirdLoginFragment_3"));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// When the screen stops while the -100 alert is open, the alert is dismissed and the login
		// page reloaded, so the user returns to a fresh page instead of a pending choice.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			webView.loadUrl(getLoginUrl());
		}
	}
}
