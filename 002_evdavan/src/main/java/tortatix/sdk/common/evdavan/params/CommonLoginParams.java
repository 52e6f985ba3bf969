/*
 * Login parameter hook that adds the channel user ID and token to the request map.
 */
package tortatix.sdk.common.evdavan.params;

import com.tortatix.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

public class CommonLoginParams extends BaseLoginParams {

	@Override
	public HashMap<String, String> addExtraParams(HashMap<String, String> hashMap) {
		// 二次开发者需要添加了相关的第三方平台参数
		hashMap.put("UID", channelUid);
		// Both puts overwrite any existing keys and change the caller's own map.
		hashMap.put("platToken", channelToken);
		return hashMap;
	}

}
