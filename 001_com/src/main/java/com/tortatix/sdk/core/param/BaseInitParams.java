package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * Channel parameters added to every common server request.
 */
public abstract class BaseInitParams {

	/**
	 * Returns the map to send; SDKCoreFacade.init passes an empty one.
	 */
	public abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);
}
