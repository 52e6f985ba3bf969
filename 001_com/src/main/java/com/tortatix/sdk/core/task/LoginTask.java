package com.tortatix.sdk.core.task;

/**
 * Result of the common server's login check, which SDKCoreFacade.loginCommonSDK runs.
 */
public final class LoginTask {

	/**
	 * Called on the UI thread; on success msg is the server's msg field.
	 */
	public interface LoginCallBack {
		void succeed(String msg);

		void failed(String msg);
	}
}
