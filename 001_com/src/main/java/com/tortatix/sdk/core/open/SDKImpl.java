/*
 * Abstract hooks a channel SDK implements; SDKBase calls them after its UI-thread, throttle, init
 * and login checks, and uses getFloatViewItemImpl to choose who manages the float view.
 */
package com.tortatix.sdk.core.open;

import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;

public abstract class SDKImpl {

	/**
	 * 调用登录
	 */
	protected abstract void doLoginImpl();

	/**
	 * 调用切换账户/注销
	 */
	protected abstract void doLogoutImpl();

	/**
	 * 调用支付
	 */
	protected abstract void doPayImpl(OrderParams orderParams);

	protected abstract FloatViewItem[] getFloatViewItemImpl();

	/**
	 * 初始化
	 */
	protected abstract void initImpl();
}
