/*
 * A BaseResult is expected to give code -1 and a network-failure message for an empty reply, a
 * nonzero code for a reply that is not JSON, and 1 when only msg is present. ForumBaseResult and
 * StandardBaseResult are expected to give -1 whenever code is absent.
 */
package com.evdavan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What JsonParser makes of the three result shapes when the reply is empty, garbled or partial: never success. */
@RunWith(RobolectricTestRunner.class)
public class ResultDefaultsTest {

	@Test
	public void userReplyIsSuccessOnlyWithCodeZero() {
		BaseResult empty = JsonParser.parseBaseResult("");
		assertEquals(-1, empty.getCode());
		assertEquals("网络请求失败，请稍后重试！", empty.getMsg());
		assertNotEquals(0, JsonParser.parseBaseResult("<html>502</html>").getCode());
		BaseResult partial = JsonParser.parseBaseResult("{\"msg\":\"帐号不存在\"}");
		assertEquals(Arrays.asList(1, "帐号不存在"), Arrays.asList(partial.getCode(), partial.getMsg()));
		// A successful user reply takes its message from message rather than msg and its result
		// from leaveUnit: here 剩余 and 5.
		BaseResult ok = JsonParser.parseBaseResult("{\"code\":0,\"msg\":\"a\",\"message\":\"剩余\",\"leaveUnit\":5}");
		assertEquals(Arrays.asList(0, "剩余", 5), Arrays.asList(ok.getCode(), ok.getMsg(), ok.getResult()));
	}

	@Test
	public void forumReplyWithoutCodeReadsAsFailure() throws Exception {
		// The anonymous TypeToken subclass keeps the generic argument, so content and result parse
		// as Map and List rather than untyped objects.
		TypeToken<ForumBaseResult<Map<String, Object>>> type = new TypeToken<ForumBaseResult<Map<String, Object>>>() {
		};
		ForumBaseResult<Map<String, Object>> none = JsonParser.fromJson("{}", type);
		assertEquals(-1, none.getCode());
		// The missing-code message comes from ErrorMessages for -1, the same code the forum result
		// defaults to.
		assertEquals(ErrorMessages.getMessage(-1), none.getMessage());
		ForumBaseResult<Map<String, Object>> ok = JsonParser.fromJson("{\"code\":0,\"msg\":\"发帖成功\",\"content\":{\"tid\":\"8\"}}", type);
		assertEquals(Arrays.asList(0, "发帖成功", "8"), Arrays.asList(ok.getCode(), ok.getMessage(), ok.getContent().get("tid")));
	}

	@Test
	public void standardReplyWithoutCodeReadsAsFailure() throws Exception {
		TypeToken<StandardBaseResult<List<String>>> type = new TypeToken<StandardBaseResult<List<String>>>() {
		};
		assertEquals(-1, JsonParser.fromJson("{\"message\":\"x\"}", type).getCode());
		StandardBaseResult<List<String>> ok = JsonParser.fromJson("{\"code\":0,\"message\":\"\",\"result\":[\"消息\"]}", type);
		assertEquals(Arrays.asList(0, Arrays.asList("消息")), Arrays.asList(ok.getCode(), ok.getResult()));
	}
}
