// Stand-in for the platform's user server http://user.sdkportal.example: sign-in (password, guest, register),
// token checks, account settings, phone/email binding with codes, password reset, bills, system messages,
// third-party binding queries, shares, the gift page, and game activation (a licence check: accounts it makes start
// inactive and every code is refused).
package standin.server;

import static standin.server.StandInServer.json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Acct;
import standin.server.Store.SysMsg;

final class UserHost implements StandInServer.Host {
	static final String BASE = "http://user.sdkportal.example";
	private final Store st;
	private final PayHost pay;
	final List<Map<String, String>> shares = new ArrayList<>();
	private final List<Integer> giftTaken = new ArrayList<>();
	private int nextFile = 1;

	UserHost(Store st, PayHost pay) { this.st = st; this.pay = pay; }

	static Map<String, Object> res(int code, String msg) { return json("code", code, "msg", msg); }

	/** Thrown to answer at once with a code and message. */
	static final class Fail extends Exception {
		final int code;
		Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
	}

	@Override
	public Object handle(Req r) throws Exception {
		try {
			return route(r);
		} catch (Fail f) {
			return res(f.code, f.getMessage());
		}
	}

	private Object route(Req r) throws Exception {
		String path = r.path;
		if (path.startsWith("/m/avatar/") || path.startsWith("/icon/")) return image(path);
		switch (path) {
		case "/m/api/secureLogin": return secureLogin(r);
		case "/m/api/tempLogin": return tempLogin(r);
		case "/m/api/register": return register(r);
		case "/m/api/sdkValidate": pa(r); return res(0, "ok");
		case "/m/api/getUserInfo": return acc(s1(r), "", r);
		case "/m/api/remind": { Acct a = s1(r); Map<String, Object> m = res(0, ""); m.put("remind", a.source == -1 ? 1 : 0); return m; }
		case "/m/api/completeUserInfo": return completeUserInfo(r);
		case "/m/api/updatePwd": {
			Acct a = s1(r);
			if (a.password == null || !a.password.equals(r.s("old_password"))) return res(1, "原密码错误");
			return setPassword(a, r.s("new_password"));
		}
		case "/m/api/createNewPassword": return setPassword(pa(r), r.s("newPassword"));
		case "/m/api/changeNickName": {
			Acct a = s1(r);
			if (r.s("nick_name").trim().isEmpty()) return res(1, "昵称不能为空");
			a.nick = r.s("nick_name").trim();
			return res(0, "昵称修改成功");
		}
		case "/m/api/uploadHeadImg": {
			Acct a = s1(r);
			byte[] img = r.files.get("avatar");
			if (img == null || img.length == 0) return res(1, "请选择头像");
			String name = "m/avatar/" + a.id + "_" + (nextFile++) + ".png";
			st.files.put(name, img);
			a.avatar = BASE + "/" + name;
			Map<String, Object> m = res(0, "头像上传成功");
			m.put("avatar", a.avatar);
			return m;
		}
		case "/m/api/getUserBillInfo": { Acct a = pa(r); Map<String, Object> m = res(0, ""); m.put("leaveUnit", pay.ordersOf(a.id, r.i("appId", 0)).size()); return m; }
		case "/m/api/activeGame": s1(r); return res(1, "激活码无效");
		case "/m/api/bindPromotionCode": {
			Acct a = pa(r);
			if (r.s("code").trim().isEmpty()) return res(1, "请输入推广码");
			if (a.promo != null) return res(1, "已绑定过推广码");
			a.promo = r.s("code").trim();
			return res(0, "推广码绑定成功");
		}
		case "/m/api/isNewAppUser": return pa(r).promo == null ? res(0, "") : res(1, "");
		case "/m/checkUsername": {
			String name = r.s("username").trim();
			if (name.isEmpty()) return res(1, "账号不能为空");
			if (st.find(name) != null) return res(10008, "该账号已被注册");
			if (Store.isPhone(name)) st.sendCode(name);
			return res(0, "");
		}
		case "/checkPhone": {
			String phone = r.s("phone");
			if (!Store.isPhone(phone)) return res(1, "手机号格式错误");
			return st.find(phone) != null ? res(10008, "该手机号已被使用") : res(10018, "请获取验证码");
		}
		case "/m/sendPhoneCaptchaFindPwd": {
			if (!Store.isPhone(r.s("phone"))) return res(1, "手机号格式错误");
			st.sendCode(r.s("phone"));
			return res(0, "验证码已发送");
		}
		case "/m/checkPhoneCaptcha": return st.checkCode(r.s("phone"), r.s("captcha")) ? res(0, "验证成功") : res(1, "验证码错误");
		case "/m/api/sendEmailCaptchaWithOutLogin": {
			pk(r, r.s("app_id") + r.s("email") + r.s("t"));
			if (!Store.isEmail(r.s("email"))) return res(1, "邮箱格式错误");
			st.sendCode(r.s("email"));
			return res(0, "验证邮件已发送");
		}
		case "/m/api/checkEmailCaptchaWithOutLogin":
			pk(r, r.s("app_id") + r.s("email") + r.s("verification_code") + r.s("t"));
			return st.checkCode(r.s("email"), r.s("verification_code")) ? res(0, "验证成功") : res(1, "验证码错误");
		case "/m/api/updatePwdByPhone": return resetPassword(r, "phone");
		case "/m/api/updatePwdByEmail": return resetPassword(r, "email");
		case "/m/api/sendEmailCaptcha": return sendBindCode(s1(r), r.s("email"), Store.isEmail(r.s("email")));
		case "/m/api/sendPhoneCaptcha": return sendBindCode(s1(r), r.s("mobile_number"), Store.isPhone(r.s("mobile_number")));
		case "/m/api/checkEmailCaptcha": {
			Acct a = s1(r);
			String email = r.s("email");
			if (!st.checkCode(email, r.s("verification_code"))) return res(1, "验证码错误");
			st.takeVerified(email);
			a.email = email;
			return res(0, "邮箱绑定成功");
		}
		case "/m/api/checkPhoneCaptcha": {
			Acct a = s1(r);
			String phone = r.s("mobile_number");
			if (!st.checkCode(phone, r.s("verification_code"))) return res(1, "验证码错误");
			if (!"true".equals(r.s("bind_flag"))) return res(0, "验证成功");
			st.takeVerified(phone);
			a.phone = phone;
			return res(0, "手机绑定成功");
		}
		case "/queryBindRelation": {
			Acct a = pu(r);
			Map<String, Object> m = res(0, "");
			m.put("sina", a.sinaName != null);
			m.put("sina_name", a.sinaName == null ? "" : a.sinaName);
			m.put("qq", a.qqName != null);
			m.put("qq_name", a.qqName == null ? "" : a.qqName);
			return m;
		}
		case "/unBindRelation": {
			Acct a = pu(r);
			int type = r.i("type", -1);
			if (type == 0 && a.qqName != null) a.qqName = null;
			else if (type == 2 && a.sinaName != null) a.sinaName = null;
			else return res(1, "未绑定该账号");
			return res(0, "解除绑定成功");
		}
		case "/addTForSina": case "/addTForQQ": case "/addShareForQQ": {
			Acct a = pu(r);
			String content = r.s("content");
			if (r.files.get("pic") != null) content = java.net.URLDecoder.decode(content, "UTF-8");
			shares.add(Map.of("path", path, "userId", Integer.toString(a.id), "content", content,
					"pic", Integer.toString(r.files.get("pic") == null ? 0 : r.files.get("pic").length)));
			return res(0, "分享成功");
		}
		case "/getLtGiftPage": {
			Acct a = pa(r);
			return json("code", 0, "message", "", "result", BASE + "/m/gift?userId=" + a.id + "&token=" + a.token);
		}
		case "/m/gift": {
			Acct a = st.byToken(r.s("userId"), r.s("token"));
			if (a == null) return Reply.redirect(BASE + "/m/home?error=10004&message=" + enc("登录已失效，请重新登录"));
			String go = BASE + "/m/gift/get?userId=" + a.id + "&token=" + a.token;
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>礼品中心</title></head><body><h3>联通流量礼包</h3>"
					+ (giftTaken.contains(a.id) ? "<p>您已领取过该礼包</p>" : "<p><a id=\"get\" href=\"" + go + "\">立即领取</a></p>")
					+ "</body></html>");
		}
		case "/m/gift/get": {
			Acct a = st.byToken(r.s("userId"), r.s("token"));
			if (a == null) return Reply.redirect(BASE + "/m/home?error=10004&message=" + enc("登录已失效，请重新登录"));
			if (giftTaken.contains(a.id)) return Reply.redirect(BASE + "/m/home?error=1&message=" + enc("您已领取过该礼包"));
			giftTaken.add(a.id);
			return Reply.redirect(BASE + "/m/home?error=0&message=" + enc("领取成功"));
		}
		case "/m/home": return Reply.html("<html><body></body></html>");
		case "/m/msg/getAllMsg": return allMessages(r);
		case "/m/msg/getLatestMsg": return latestMessages(r);
		default: return null;
		}
	}

	// ---- sign-in ----

	private Object secureLogin(Req r) throws Exception {
		String key = pk(r, r.s("account") + r.s("password") + r.s("app_id") + r.s("t"));
		String name = Store.decrypt(r.s("account"), key), password = Store.decrypt(r.s("password"), key);
		if (name == null || password == null) return res(10003, "参数错误");
		Acct a = st.find(name.trim());
		if (a == null) return res(10007, "账号不存在");
		if (a.password == null || !a.password.equals(password)) return res(10006, "密码错误");
		return acc(a, "登录成功", r);
	}

	private Object tempLogin(Req r) throws Exception {
		pk(r, r.s("mac") + r.s("app_id") + r.s("t"));
		String mac = r.s("mac");
		if (mac.isEmpty()) return res(10003, "参数错误");
		Acct guest = null;
		for (Acct a : st.accounts.values()) if (a.source == -1 && mac.equals(a.mac)) guest = a;
		if (guest == null) {
			guest = st.newAccount("", null, null);
			guest.nick = "游客" + guest.id;
			guest.source = -1;
			guest.mac = mac;
		}
		return acc(guest, "登录成功", r);
	}

	private Object register(Req r) throws Exception {
		pk(r, r.s("app_id") + r.s("username") + r.s("nickname") + r.s("password") + r.s("t"));
		String name = r.s("username").trim();
		if (name.isEmpty() || r.s("password").isEmpty()) return res(1, "账号和密码不能为空");
		if (st.find(name) != null) return res(10008, "该账号已被注册");
		return acc(st.newAccount(name, r.s("nickname").trim(), r.s("password")), "注册成功", r);
	}

	private Object completeUserInfo(Req r) throws Exception {
		Acct a = s1(r);
		String name = r.s("user_account").trim();
		if (name.isEmpty() || r.s("user_password").isEmpty()) return res(1, "账号和密码不能为空");
		Acct owner = st.find(name);
		if (owner != null && owner != a) return res(10008, "该账号已被注册");
		a.name = name;
		a.nick = r.s("user_name").trim().isEmpty() ? name : r.s("user_name").trim();
		a.password = r.s("user_password");
		a.source = 0;
		a.mac = null;
		if (Store.isEmail(name)) a.email = name;
		if (Store.isPhone(name)) a.phone = name;
		return res(0, "账号升级成功");
	}

	private Object resetPassword(Req r, String field) throws Exception {
		pk(r, r.s(field) + r.s("new_password") + r.s("t"));
		Acct a = st.find(r.s(field));
		if (a == null) return res(10007, "账号不存在");
		if (!st.takeVerified(r.s(field))) return res(1, "请先完成验证");
		if (r.s("new_password").isEmpty()) return res(1, "密码不能为空");
		a.password = r.s("new_password");
		return acc(a, "密码重置成功", r);
	}

	private Object setPassword(Acct a, String password) {
		if (password.isEmpty()) return res(1, "密码不能为空");
		a.password = password;
		return res(0, "密码设置成功");
	}

	private Object sendBindCode(Acct a, String target, boolean valid) {
		if (!valid) return res(1, "格式错误");
		Acct owner = st.find(target);
		if (owner != null && owner != a) return res(10008, "已被其他账号绑定");
		st.sendCode(target);
		return res(0, "验证码已发送");
	}

	/** The account reply: code, msg and get_info. Signing in to an app adds it to the account's games. */
	Map<String, Object> acc(Acct a, String msg, Req r) {
		int appId = r.i("app_id", r.i("appId", 0));
		if (st.apps.containsKey(appId) && !a.games.containsKey(appId)) {
			a.games.put(appId, System.currentTimeMillis());
			a.gameIp.put(appId, r.ip);
		}
		List<Object> games = new ArrayList<>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map.Entry<Integer, Long> g : a.games.entrySet()) {
			games.add(json("icon", BASE + "/icon/" + g.getKey() + ".png", "description", st.apps.get(g.getKey()).name,
					"appId", g.getKey(), "userId", a.id, "ip", a.gameIp.get(g.getKey()), "createTime", f.format(new Date(g.getValue()))));
		}
		Map<String, Object> info = json("user_id", a.id, "user_name", a.nick, "user_account", a.name, "user_imageUrl", a.avatar,
				"user_credit", a.credit, "user_games", games, "email", a.email, "mobile_number", a.phone, "source", a.source,
				"access_token", st.issueToken(a), "isActive", a.active, "havePwd", a.password != null);
		Map<String, Object> m = res(0, msg);
		m.put("get_info", info);
		return m;
	}

	// ---- system messages ----

	private List<SysMsg> messagesFor(Acct a, int type) {
		List<SysMsg> list = new ArrayList<>();
		for (SysMsg m : st.sysMsgs) if (m.type == type && (m.userId == 0 || m.userId == a.id)) list.add(m);
		return list;
	}

	private static Map<String, Object> msgJson(SysMsg m, Acct a) {
		return json("id", m.id, "content", m.content, "title", m.title, "createTime", m.time, "sysMsg_isRead", m.readBy.contains(a.id));
	}

	private Object allMessages(Req r) throws Exception {
		Acct a = s1(r);
		List<SysMsg> list = messagesFor(a, r.i("type", 1));
		int size = Math.max(1, r.i("pageSize", 5)), from = (Math.max(1, r.i("pageNo", 1)) - 1) * size;
		List<Object> out = new ArrayList<>();
		for (int i = list.size() - 1 - from; i >= 0 && out.size() < size; i--) {
			out.add(msgJson(list.get(i), a));
			if (!list.get(i).readBy.contains(a.id)) list.get(i).readBy.add(a.id);
		}
		return json("code", 0, "message", "", "result", out);
	}

	private Object latestMessages(Req r) throws Exception {
		Acct a = s1(r);
		int app = r.i("appId", 0);
		List<Object> sessions = new ArrayList<>();
		for (int type = 1; type <= 2; type++) {
			int since = r.i(type == 1 ? "sysMsgId" : "appMsgId", 0);
			List<Object> msgs = new ArrayList<>();
			boolean unread = false;
			List<SysMsg> list = messagesFor(a, type);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).id <= since) continue;
				msgs.add(msgJson(list.get(i), a));
				unread |= !list.get(i).readBy.contains(a.id);
			}
			Store.App ap = st.apps.get(app);
			sessions.add(json("appId", type == 1 ? 0 : app, "icon", type == 1 || ap == null ? "" : BASE + "/icon/" + app + ".png",
					"type", type, "title", type == 1 || ap == null ? "系统消息" : ap.name, "sys_isHasNew", unread, "msgList", msgs));
		}
		return json("code", 0, "message", "", "result", sessions);
	}

	private Object image(String path) {
		if (path.startsWith("/icon/")) {
			int app = Integer.parseInt(path.replaceAll("\\D", "").isEmpty() ? "0" : path.replaceAll("\\D", ""));
			return st.apps.containsKey(app) ? Reply.of("image/png", Store.png(0x3366cc + app * 7919 % 0x999999)) : null;
		}
		byte[] b = st.files.get(path.substring(1));
		return b == null ? null : Reply.of("image/png", b);
	}

	// ---- checks: each returns the signed-in account or throws Fail ----

	private String appKey(String appId) throws Fail {
		String key = st.key(appId);
		if (key == null) throw new Fail(10001, "应用不存在");
		return key;
	}

	/** PK: sign = md5(the call's own fields + appKey); returns the app key. */
	private String pk(Req r, String fields) throws Fail {
		String key = appKey(r.s("app_id"));
		if (!Store.same(r.s("sign"), Store.md5(fields + key))) throw new Fail(10002, "签名错误");
		return key;
	}

	/** S1: sign = md5(userId appId token t appKey) with user_id/access_token (or userId/token), app_id (or appId). */
	Acct s1(Req r) throws Fail {
		String uid = r.has("user_id") ? r.s("user_id") : r.s("userId");
		String token = r.has("access_token") ? r.s("access_token") : r.s("token");
		String app = r.has("app_id") ? r.s("app_id") : r.s("appId");
		if (!Store.same(r.s("sign"), Store.md5(uid + app + token + r.s("t") + appKey(app)))) throw new Fail(10002, "签名错误");
		return session(uid, token);
	}

	/** PA / S2: sign = md5(the values ordered by key + appKey). */
	private Acct pa(Req r) throws Fail {
		if (!Store.same(r.s("sign"), Store.sortedSign(r.p, appKey(r.s("appId"))))) throw new Fail(10002, "签名错误");
		return session(r.s("userId"), r.s("token"));
	}

	/** PU: userId, token, appId, unsigned. */
	private Acct pu(Req r) throws Fail {
		appKey(r.s("appId"));
		return session(r.s("userId"), r.s("token"));
	}

	private Acct session(String uid, String token) throws Fail {
		Acct a = st.byToken(uid, token);
		if (a == null) throw new Fail(10004, "登录已失效，请重新登录");
		return a;
	}

	static String enc(String s) {
		try { return java.net.URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
	}
}
