package com.tortatix.sdk.core.task;

/**
 * Result of the common order creation, which SDKCoreFacade.doPay runs.
 */
public final class PayTask {

	/**
	 * Called on the UI thread; commonOrderId is the server's orderId, or "" if the reply lacks it.
	 */
	public interface PayCallBack {
		void succeed(String commonOrderId, String msg);

		void failed(String msg);
	}
}
