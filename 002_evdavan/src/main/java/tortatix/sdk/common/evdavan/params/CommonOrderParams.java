/*
 * Order parameter hook that returns the given map unchanged, adding no channel-specific entries.
 */
package tortatix.sdk.common.evdavan.params;

import com.tortatix.sdk.core.param.BaseOrderParams;

import java.util.HashMap;

public class CommonOrderParams extends BaseOrderParams {
	@Override
	public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
		return params;
	}

}
