/*
 * Groups the game-facing callback contracts as nested interfaces: init, login, logout, pay with
 * its order id on every outcome, and a bare completion signal.
 */
package com.tortatix.sdk.core.open;

/**
 * Callbacks the game passes to SDKBase; SDKBase calls them on the UI thread.
 */
public interface SDKInterface {

	interface InitCallBack {
		void initSucceed(String msg);

		void initFailed(String msg);
	}

	/**
	 * Success carries the same three account fields SDKCoreFacade.Account holds, plus a message.
	 */
	interface LoginCallBack {
		void succeed(String userId, String token, String password, String msg);

		void failed(String msg);

		void cancelled();
	}

	interface LogoutCallBack {
		void succeed();

		void failed(String msg);
	}

	/**
	 * Every outcome carries the order id. ordered is a fourth state, separate from success,
	 * failure and cancellation.
	 */
	interface PayCallBack {
		void succeed(String orderId, String msg);

		void failed(String orderId, String msg);

		void cancelled(String orderId, String msg);

		void ordered(String orderId, String msg);
	}

	interface CompleteCallBack {
		void onComplete();
	}
}
