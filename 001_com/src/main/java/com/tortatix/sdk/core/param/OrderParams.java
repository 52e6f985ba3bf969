package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * The order as the game fills it in; it adds no parameters of its own.
 */
public class OrderParams extends BaseOrderParams {

	/**
	 * Returns the map unchanged, so only the channel's order params add keys.
	 */
	@Override
	public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
		return params;
	}
}
