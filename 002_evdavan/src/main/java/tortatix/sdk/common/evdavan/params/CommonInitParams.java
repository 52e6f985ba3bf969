/*
 * Init parameter hook that passes the request map back unchanged, adding no extra entries.
 */
package tortatix.sdk.common.evdavan.params;

import com.tortatix.sdk.core.param.BaseInitParams;

import java.util.HashMap;

public class CommonInitParams extends BaseInitParams {
	public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
		return params;
	}
}
