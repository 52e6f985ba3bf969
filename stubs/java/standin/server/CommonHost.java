// Stand-in for the common SDK server http://common.gamesdk.example (/api/login checks the platform uid and token
// against the platform accounts and gives the common account; /api/order creates a common order, left unpaid;
// /api/cs/config gives the customer-service chat's FAQ row and /api/cs/request the row that answers an entry),
// plus three small hosts: the update host (version file and package), the log host (records each report) and
// the jump page host m.sdk-portal.example.
package standin.server;

import static standin.server.StandInServer.json;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Acct;

final class CommonHost implements StandInServer.Host {
	static final class User { String userId, password, token; int platformUid; }
	static final class Order { String orderId, orderNum, userId, serverId, productName, productDesc, ext; int appId, channelId, price; boolean paid; }

	private final Store st;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Map<String, String>> records = new ArrayList<>();
	int versionCode = 1;
	byte[] apk;
	private int nextUser = 500001, nextOrder = 2000001;

	CommonHost(Store st) { this.st = st; }

	@Override
	public Object handle(Req r) {
		switch (r.path) {
		case "/api/login": {
			if (st.key(r.s("appId")) == null) return json("code", 10001, "msg", "应用不存在");
			String uid = r.has("UID") ? r.s("UID") : r.s("platUid");
			Acct a = st.byToken(uid, r.s("platToken"));
			if (a == null) return json("code", 10004, "msg", "平台账号校验失败，请重新登录");
			String key = r.s("channelId") + ":" + a.id;
			User u = users.get(key);
			if (u == null) {
				u = new User();
				u.userId = Integer.toString(nextUser++);
				u.password = st.hex(4);
				u.platformUid = a.id;
				users.put(key, u);
			}
			u.token = st.hex(16);
			return json("code", 0, "msg", "登录成功", "userId", u.userId, "token", u.token, "password", u.password);
		}
		case "/api/order": {
			if (st.key(r.s("appId")) == null) return json("code", 10001, "msg", "应用不存在");
			User u = null;
			for (User x : users.values()) if (x.userId.equals(r.s("userId")) && x.token != null && x.token.equals(r.s("token"))) u = x;
			if (u == null) return json("code", 10004, "msg", "登录已失效，请重新登录");
			if (r.s("orderNum").isEmpty()) return json("code", 1, "msg", "缺少游戏订单号");
			if (r.i("price", 0) <= 0) return json("code", 1, "msg", "金额错误");
			Order o = new Order();
			o.orderId = Integer.toString(nextOrder++);
			o.orderNum = r.s("orderNum"); o.userId = u.userId; o.serverId = r.s("serverId"); o.productName = r.s("productName");
			o.productDesc = r.s("productDesc"); o.ext = r.s("ext"); o.appId = r.i("appId", 0); o.channelId = r.i("channelId", 0);
			o.price = r.i("price", 0);
			orders.put(o.orderId, o);
			return json("code", 0, "msg", "下单成功", "orderId", o.orderId);
		}
		case "/api/cs/config": {
			if (st.key(r.s("appId")) == null) return json("code", 10001, "msg", "应用不存在");
			// the chat's first row: the greeting followed by each entry's title, the titles being its links
			List<Object> links = new ArrayList<>();
			StringBuilder content = new StringBuilder(FAQ_GREETING);
			for (Map.Entry<Integer, String[]> e : faq.entrySet()) {
				links.add(json("id", e.getKey(), "title", e.getValue()[0]));
				content.append(e.getValue()[0]);
			}
			return json("code", 0, "msg", "", "message", row(1, content.toString(), json("text", FAQ_GREETING, "links", links)));
		}
		case "/api/cs/request": {
			String[] entry = faq.get(r.i("linkId", 0));
			if (entry == null) return json("code", 1, "msg", "问题不存在");
			return json("code", 0, "msg", "", "message", row(0, entry[1], null));
		}
		default: return null;
		}
	}

	/** A row of the customer-service chat from the agent, sent now; type 1 carries FAQ links in its messageContent. */
	private static Map<String, Object> row(int type, String content, Map<String, Object> messageContent) {
		Date now = new Date();
		return json("fromCustomer", false, "date", new SimpleDateFormat("yyyy-MM-dd").format(now), "time", new SimpleDateFormat("HH:mm:ss").format(now),
				"content", content, "type", type, "sendStatus", "sent", "messageContent", messageContent);
	}

	private static final String FAQ_GREETING = "您好，请选择您遇到的问题：";

	/** Customer-service FAQ entries: id -> {title, answer}; id -1 asks for a human agent. */
	final Map<Integer, String[]> faq = new LinkedHashMap<>();
	{
		faq.put(1, new String[] {"忘记密码怎么办？", "在登录页点击“忘记密码”，用绑定的手机或邮箱收到的验证码验证后即可重设密码。"});
		faq.put(2, new String[] {"充值未到账怎么办？", "请记下订单号并联系人工客服，我们会尽快为您核查。"});
		faq.put(-1, new String[] {"人工客服", "已为您转接人工客服，请稍候。"});
	}

	/** http://update.gamesdk.example/: version.txt holds the version code, zh.apk the package. */
	final StandInServer.Host update = r -> {
		if (r.path.equals("/version.txt")) return Reply.of("text/plain", Integer.toString(versionCode).getBytes(StandardCharsets.UTF_8));
		if (r.path.equals("/zh.apk") && apk != null) return Reply.of("application/vnd.android.package-archive", apk);
		return null;
	};

	/** http://log.gamesdk.example: every report is recorded with its path. */
	final StandInServer.Host log = r -> {
		Map<String, String> rec = new LinkedHashMap<>(r.p);
		rec.put("path", r.path);
		records.add(rec);
		return json("code", 0, "msg", "");
	};

	/** http://m.sdk-portal.example/m/jump2.html?target=NN */
	final StandInServer.Host jump = r -> r.path.equals("/m/jump2.html")
			? Reply.html("<html><head><meta charset=\"utf-8\"><title>精彩推荐</title></head><body><p>target " + r.s("target").replaceAll("\\W", "") + "</p></body></html>")
			: null;
}
