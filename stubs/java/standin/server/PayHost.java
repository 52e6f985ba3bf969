// Stand-in for the pay server https://user.payservice.example: creates pay orders (/m/charge/v1), shows the pay
// page (/m/charge/v2) and the recharge page (/m/charge/vendor/v1), and lists a user's orders (/m/api/myOrderByPage).
// Billing is not reachable here: orders stay unpaid.
package standin.server;

import static standin.server.StandInServer.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Acct;

final class PayHost implements StandInServer.Host {
	static final String BASE = "https://user.payservice.example";
	static final int[] RECHARGE = {1000, 3000, 5000, 10000};

	static final class Order {
		int orderId, userId, appId, amount, platform, callType, serverId, channelId, payType, payStatus;
		String appOrder, ext, description;
		long createTime, chargeTime;
	}

	private final Store st;
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	private int nextOrder = 1000001;

	PayHost(Store st) { this.st = st; }

	/** The user's orders for the app, newest first (the pay records, and the bill count on the user host). */
	List<Order> ordersOf(int userId, int appId) {
		List<Order> mine = new ArrayList<>();
		for (Order o : orders.values()) if (o.userId == userId && o.appId == appId) mine.add(0, o);
		return mine;
	}

	@Override
	public Object handle(Req r) {
		switch (r.path) {
		case "/m/charge/v1": {
			String key = st.key(r.s("appId"));
			if (key == null) return res(10001, "应用不存在");
			if (!Store.same(r.s("sign"), Store.sortedSign(r.p, key, "desc"))) return res(10002, "签名错误");
			Acct a = st.byToken(r.s("userId"), r.s("token"));
			if (a == null) return res(10004, "登录已失效，请重新登录");
			if (r.i("amount", 0) <= 0 || r.s("appOrder").isEmpty()) return res(1, "订单参数错误");
			for (Order o : orders.values()) {
				if (o.appId == r.i("appId", 0) && o.appOrder.equals(r.s("appOrder"))) {
					if (o.payStatus != 0) return res(1, "该订单已支付");
					Map<String, Object> m = res(0, "");
					m.put("orderId", o.orderId);
					return m;
				}
			}
			Order o = order(a, r, r.i("amount", 0), r.s("appOrder"));
			o.ext = r.s("ext");
			o.description = r.s("desc");
			o.serverId = r.i("serverId", 0);
			Map<String, Object> m = res(0, "");
			m.put("orderId", o.orderId);
			return m;
		}
		case "/m/charge/v2": {
			String key = st.key(r.s("appId"));
			if (key == null || !Store.same(r.s("sign"), Store.sortedSign(r.p, key, "channelId"))) return page("签名错误", null);
			Acct a = st.byToken(r.s("userId"), r.s("token"));
			if (a == null) return tokenInvalid();
			Order o = orders.get(r.i("orderId", 0));
			if (o == null || o.userId != a.id) return page("订单不存在", null);
			return payPage(o);
		}
		case "/m/charge/vendor/v1": {
			String key = st.key(r.s("appId"));
			if (key == null || !Store.same(r.s("sign"), Store.sortedSign(r.p, key))) return page("签名错误", null);
			Acct a = st.byToken(r.s("userId"), r.s("token"));
			if (a == null) return tokenInvalid();
			StringBuilder sb = new StringBuilder("<section class=\"notice\"><p>请选择充值金额</p></section><ul>");
			for (int amount : RECHARGE) {
				sb.append("<li><a href=\"").append(BASE).append("/m/charge/vendor/order?userId=").append(a.id).append("&appId=").append(r.s("appId"))
						.append("&token=").append(a.token).append("&callType=").append(r.s("callType")).append("&channelId=").append(r.s("channelId"))
						.append("&amount=").append(amount).append("\">").append(amount / 100).append("元</a></li>");
			}
			return page("充值", sb.append("</ul>").toString());
		}
		case "/m/charge/vendor/order": {
			Acct a = st.byToken(r.s("userId"), r.s("token"));
			if (a == null) return tokenInvalid();
			boolean known = false;
			for (int amount : RECHARGE) known |= amount == r.i("amount", 0);
			if (!known || st.key(r.s("appId")) == null) return page("充值金额错误", null);
			Order o = order(a, r, r.i("amount", 0), "R" + System.currentTimeMillis());
			o.description = "充值" + (o.amount / 100) + "元";
			return payPage(o);
		}
		case "/m/charge/ret": return page("返回游戏", null);
		case "/m/api/myOrderByPage": {
			String key = st.key(r.s("app_id"));
			if (key == null) return res(10001, "应用不存在");
			if (!Store.same(r.s("sign"), Store.md5(r.s("user_id") + r.s("app_id") + r.s("access_token") + r.s("t") + key))) return res(10002, "签名错误");
			Acct a = st.byToken(r.s("user_id"), r.s("access_token"));
			if (a == null) return res(10004, "登录已失效，请重新登录");
			List<Order> mine = ordersOf(a.id, r.i("app_id", 0));
			int size = Math.max(1, r.i("page_size", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
			List<Object> list = new ArrayList<>();
			for (int i = from; i < mine.size() && i < from + size; i++) list.add(record(mine.get(i)));
			Map<String, Object> m = res(0, "");
			m.put("count", mine.size());
			m.put("result", list);
			return m;
		}
		default: return null;
		}
	}

	private static Map<String, Object> res(int code, String msg) { return json("code", code, "msg", msg); }

	Order order(Acct a, Req r, int amount, String appOrder) {
		Order o = new Order();
		o.orderId = nextOrder++;
		o.userId = a.id; o.appId = r.i("appId", 0); o.amount = amount; o.appOrder = appOrder; o.platform = r.i("platform", 2);
		o.callType = r.i("callType", 0); o.channelId = r.i("channelId", 0); o.createTime = System.currentTimeMillis();
		orders.put(o.orderId, o);
		return o;
	}

	private Map<String, Object> record(Order o) {
		Store.App app = st.apps.get(o.appId);
		return json("appOrder", o.appOrder, "createTime", o.createTime, "chargeTime", o.chargeTime, "callbackTime", o.chargeTime,
				"amount", o.amount, "realAmount", o.payStatus == 1 ? o.amount : 0, "description", o.description == null ? "" : o.description,
				"platform", o.platform, "callType", o.callType, "payType", o.payType, "payStatus", o.payStatus, "chargeStatus", o.payStatus == 1 ? 1 : 0,
				"userId", o.userId, "appId", o.appId, "ext", app == null ? "" : app.name);
	}

	private Reply payPage(Order o) {
		boolean paid = o.payStatus != 0;
		String yuan = String.format("%d.%02d", o.amount / 100, o.amount % 100);
		String info = "out_trade_no=\"" + o.orderId + "\"&subject=\"" + (o.description == null ? "" : o.description)
				+ "\"&total_fee=\"" + yuan + "\"";
		String body = "<section class=\"notice" + (paid ? " success" : "") + "\"><p>订单号：" + o.orderId + "</p><p>商品：" + esc(o.description)
				+ "</p><p>金额：" + yuan + "元</p><p>状态：" + (paid ? "已支付" : "未支付") + "</p></section>"
				+ (paid ? "" : "<script>var orderInfo = " + StandInServer.GSON.toJson(info) + ";</script>"
						+ "<p><a id=\"alipay\" href=\"javascript:window.pay.callAlipayPlugin(orderInfo)\">支付宝支付</a></p>")
				+ "<p><a id=\"back\" href=\"" + BASE + "/m/charge/ret?code=" + (paid ? 0 : 1) + "\">返回游戏</a></p>";
		return page("收银台", body);
	}

	private static Reply tokenInvalid() {
		return page("登录已失效", "<section class=\"notice\"><p>登录已失效，请重新登录</p></section><script>window.pay.callbackOnTokenInvalid();</script>");
	}

	private static Reply page(String title, String body) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ (body == null ? "<section class=\"notice\"><p>" + esc(title) + "</p></section>" : body) + "</body></html>");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
