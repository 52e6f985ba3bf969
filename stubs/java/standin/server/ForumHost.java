// Stand-in for the forum http://bbs.sdkportal.example/api/sdk/index.php (a Discuz-like API keyed by "module"):
// sections, threads, replies, favourites, image uploads, profiles and private messages, kept in memory.
// Forum users are the platform accounts (uid = user id, name = nickname).
package standin.server;

import static standin.server.StandInServer.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Acct;

final class ForumHost implements StandInServer.Host {
	static final String BASE = "http://bbs.sdkportal.example";
	static final int PAGE = 20, POSTS_PAGE = 10, MIN_POST = 2, MAX_POST = 10000;
	static final String JS_PATH = "/static/js/themedetail_1.js";
	// The thread page's script (forum/forumWebView.html loads it): a long press on a picture asks the app's
	// bridge for the save menu, reaching the end of the page asks it for the next posts, and the page's
	// imageindex/replyindex links (no app handler) do not leave the page.
	static final String PAGE_JS = "(function(){var t,asked=false;\n"
			+ "document.addEventListener('touchstart',function(e){var i=e.target;if(i.tagName=='IMG'&&!i.closest('.imgbox'))"
			+ "t=setTimeout(function(){window.imagehandler.showImageMenu(i.src);},800);});\n"
			+ "document.addEventListener('touchend',function(){clearTimeout(t);});\n"
			+ "document.addEventListener('touchmove',function(){clearTimeout(t);});\n"
			+ "document.addEventListener('click',function(e){var a=e.target.closest('a');if(a&&/^http:\\/\\/(image|reply)index=/.test(a.getAttribute('href')))e.preventDefault();});\n"
			+ "window.addEventListener('scroll',function(){if(!asked&&maxPage>1&&window.innerHeight+window.scrollY>=document.body.offsetHeight-10)"
			+ "{asked=true;window.imagehandler.loadMore();}});})();\n";

	static final class Section { int fid; String name; final Map<Integer, String> types = new LinkedHashMap<>(); }
	static final class Thread { int tid, fid, authorId, typeid, displayorder, highlight; String subject; long dateline, lastpost; final List<Post> posts = new ArrayList<>(); }
	static final class Post { int pid, tid, authorId, number; String message; long dateline; }
	static final class Fav { int favid, uid, tid; long dateline; }
	static final class Pm { int pmid, plid, from, to; String message; long dateline; boolean isnew; }

	private final Store st;
	final Map<Integer, Section> sections = new LinkedHashMap<>();
	final Map<Integer, Thread> threads = new LinkedHashMap<>();
	final List<Fav> favs = new ArrayList<>();
	final List<Pm> pms = new ArrayList<>();
	final Map<Integer, Integer> attachOwner = new LinkedHashMap<>();
	final java.util.Set<Integer> pmBlocked = new java.util.HashSet<>();
	private final int customerFid;
	private int nextTid = 1, nextPid = 1, nextFav = 1, nextPm = 1, nextAid = 1;

	ForumHost(Store st) {
		this.st = st;
		section(2, "综合讨论", "讨论", "攻略", "求助");
		customerFid = section(3, "客服专区", "问题反馈", "建议").fid;
	}

	private Section section(int fid, String name, String... types) {
		Section s = new Section();
		s.fid = fid; s.name = name;
		for (String t : types) s.types.put(s.types.size() + 1 + fid * 10, t);
		sections.put(fid, s);
		return s;
	}

	static final class Fail extends Exception {
		final int code;
		Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
	}

	@Override
	public Object handle(Req r) throws Exception {
		if (r.path.startsWith("/data/attachment/")) {
			byte[] b = st.files.get(r.path.substring(1));
			return b == null ? null : Reply.of("image/jpeg", b);
		}
		if (r.path.equals(JS_PATH)) return Reply.of("application/javascript; charset=utf-8", PAGE_JS.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if (!r.path.equals("/api/sdk/index.php")) return null;
		Acct me = null;
		try {
			me = user(r);
			Map<String, Object> content = module(r, me);
			return envelope(0, "成功", content, me);
		} catch (Fail f) {
			return envelope(f.code, f.getMessage(), new LinkedHashMap<>(), me);
		}
	}

	private Map<String, Object> envelope(int code, String message, Map<String, Object> content, Acct me) {
		int unread = 0;
		if (me != null) for (Pm p : pms) if (p.to == me.id && p.isnew) unread++;
		content.put("member_newpm", unread);
		return json("code", code, "message", message, "content", content);
	}

	/** PF: user_id, t, access_token, app_id, channel_id, sign = md5(userId appId token t appKey); absent = no user. */
	private Acct user(Req r) throws Fail {
		if (!r.has("user_id")) return null;
		String key = st.key(r.s("app_id"));
		if (key == null || !Store.same(r.s("sign"), Store.md5(r.s("user_id") + r.s("app_id") + r.s("access_token") + r.s("t") + key))) {
			throw new Fail(131, "Sign验证错误");
		}
		Acct a = st.byToken(r.s("user_id"), r.s("access_token"));
		if (a == null) throw new Fail(124, "Token验证失败");
		return a;
	}

	private static Acct need(Acct me) throws Fail {
		if (me == null) throw new Fail(124, "未登录");
		return me;
	}

	private Map<String, Object> module(Req r, Acct me) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		switch (r.s("module")) {
		case "login": {
			List<Object> list = new ArrayList<>();
			for (Section s : sections.values()) {
				int[] c = counts(s.fid);
				list.add(json("fid", s.fid, "name", s.name, "threads", c[0], "posts", c[1], "todayposts", c[2]));
			}
			return json("forum_list", list, "customer_fid", customerFid, "update_js", true, "js_update_path", BASE + JS_PATH);
		}
		case "profile": return profile(r.i("uid", me == null ? 0 : me.id));
		case "forumdisplayflow": {
			Section s = sections.get(r.i("fid", 0));
			if (s == null) throw new Fail(100311, "指定版块不存在");
			boolean stick = r.i("stick", 2) == 1;
			long before = r.l("last_post_time", 0);
			List<Thread> all = new ArrayList<>();
			for (Thread t : threads.values()) if (t.fid == s.fid && (t.displayorder > 0) == stick) all.add(t);
			all.sort(Comparator.comparingLong((Thread t) -> t.lastpost).thenComparingInt(t -> t.tid).reversed());
			List<Thread> page = new ArrayList<>();
			for (Thread t : all) if ((before <= 0 || t.lastpost < before) && page.size() < PAGE) page.add(t);
			return themeList(page, all.size(), s.fid);
		}
		case "mythreadflow": {
			Acct u = need(me);
			int last = r.i("last_tid", -1);
			List<Thread> all = new ArrayList<>(), page = new ArrayList<>();
			for (Thread t : threads.values()) if (t.authorId == u.id) all.add(0, t);
			for (Thread t : all) if ((last <= 0 || t.tid < last) && page.size() < PAGE) page.add(t);
			return themeList(page, all.size(), 0);
		}
		case "search": {
			String text = r.s("text").trim().toLowerCase();
			if (text.isEmpty()) throw new Fail(101315, "请输入搜索内容");
			List<Thread> all = new ArrayList<>();
			for (Thread t : threads.values()) {
				boolean hit = t.subject.toLowerCase().contains(text);
				for (Post p : t.posts) hit |= p.message.toLowerCase().contains(text);
				if (hit) all.add(t);
			}
			all.sort(Comparator.comparingLong((Thread t) -> t.lastpost).thenComparingInt(t -> t.tid).reversed());
			int from = (Math.max(1, r.i("page", 1)) - 1) * PAGE;
			return themeList(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())), all.size(), 0);
		}
		case "viewthreadflow": {
			Thread t = thread(r.i("tid", 0));
			List<Post> order = new ArrayList<>(t.posts);
			if (r.i("order_type", 1) == 2 && order.size() > 1) {
				List<Post> replies = new ArrayList<>(order.subList(1, order.size()));
				java.util.Collections.reverse(replies);
				order = new ArrayList<>(order.subList(0, 1));
				order.addAll(replies);
			}
			int from = 0;
			if (r.has("last_pid")) {
				for (int i = 0; i < order.size(); i++) if (order.get(i).pid == r.i("last_pid", 0)) from = i + 1;
			}
			List<Object> list = new ArrayList<>();
			for (int i = from; i < order.size() && list.size() < POSTS_PAGE; i++) list.add(comment(order.get(i)));
			boolean fav = false;
			if (me != null) for (Fav f : favs) fav |= f.uid == me.id && f.tid == t.tid;
			return json("postlist", list, "maxpage", (t.posts.size() + POSTS_PAGE - 1) / POSTS_PAGE,
					"reply_limit", json("minpostsize", MIN_POST, "maxpostsize", MAX_POST), "favorite", fav);
		}
		case "sendreply": {
			Acct u = need(me);
			Thread t = thread(r.i("tid", 0));
			String msg = r.s("message").trim();
			if (msg.isEmpty()) throw new Fail(101239, "回帖内容不能为空");
			if (msg.length() < MIN_POST || msg.length() > MAX_POST) throw new Fail(101234, "内容长度应在" + MIN_POST + "到" + MAX_POST + "个字之间");
			String quote = "";
			for (Post p : t.posts) {
				if (p.pid == r.i("reply_pid", 0)) {
					quote = "<div class=\"quote\"><blockquote>" + esc(name(p.authorId)) + ": " + p.message.replaceAll("<[^>]*>", "") + "</blockquote></div>";
				}
			}
			Post p = post(t, u, quote + html(msg) + images(r.s("attachment"), u), now);
			return comment(p);
		}
		case "newthread": {
			Acct u = need(me);
			Section s = sections.get(r.i("fid", 0));
			if (s == null) throw new Fail(101129, "无权访问该论坛，或不存在");
			String subject = r.s("subject").trim(), msg = r.s("message").trim();
			if (subject.isEmpty() || msg.isEmpty()) throw new Fail(101134, "标题或内容为空");
			if (subject.length() > 80) throw new Fail(101162, "标题过长");
			int type = r.i("type_id", 0);
			if (type > 0 && !s.types.containsKey(type)) throw new Fail(101136, "发帖类型为空");
			Thread t = newThread(s.fid, u, subject, html(msg) + images(r.s("attachment"), u), now);
			t.typeid = Math.max(0, type);
			return json("tid", t.tid, "pid", t.posts.get(0).pid);
		}
		case "getthreadtype": {
			Section s = sections.get(r.i("fid", 0));
			if (s == null) throw new Fail(100311, "指定版块不存在");
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Integer, String> e : s.types.entrySet()) list.add(json("typeid", e.getKey(), "name", e.getValue()));
			return json("threadtypes", list);
		}
		case "forumupload": {
			Acct u = need(me);
			byte[] b = r.files.get("Filedata");
			if (b == null || b.length == 0) throw new Fail(101021, "没有合法的文件被上传");
			int aid = nextAid++;
			st.files.put("data/attachment/" + aid + ".jpg", b);
			attachOwner.put(aid, u.id);
			return json("aid", aid, "url", BASE + "/data/attachment/" + aid + ".jpg");
		}
		case "favthread": {
			Acct u = need(me);
			Thread t = thread(r.i("tid", 0));
			Fav found = null;
			for (Fav f : favs) if (f.uid == u.id && f.tid == t.tid) found = f;
			if (r.i("favorite", 1) == 1) {
				if (found != null) throw new Fail(100513, "请勿重复收藏");
				Fav f = new Fav();
				f.favid = nextFav++; f.uid = u.id; f.tid = t.tid; f.dateline = now;
				favs.add(f);
				return json("favid", f.favid);
			}
			if (found == null) throw new Fail(100511, "指定的收藏不存在");
			favs.remove(found);
			return json();
		}
		case "myfavthreadflow": {
			Acct u = need(me);
			int last = r.i("last_favid", 0);
			List<Object> list = new ArrayList<>();
			int total = 0;
			for (int i = favs.size() - 1; i >= 0; i--) {
				Fav f = favs.get(i);
				if (f.uid != u.id || threads.get(f.tid) == null) continue;
				total++;
				if ((last <= 0 || f.favid < last) && list.size() < PAGE) {
					list.add(json("tid", f.tid, "favid", f.favid, "subject", threads.get(f.tid).subject, "dbdateline", f.dateline));
				}
			}
			return json("total_count", total, "tpp", PAGE, "thread_list", list);
		}
		case "mypm": return r.has("touid") ? messages(need(me), r) : sessions(need(me));
		case "sendpm": {
			Acct u = need(me);
			String msg = r.s("message").trim();
			if (msg.isEmpty()) throw new Fail(101426, "不能发送空消息");
			if (r.has("uid")) return pmJson(send(u, st.accounts.get(r.i("uid", 0)), msg, now));
			List<Acct> to = new ArrayList<>();
			for (String n : r.s("username").split("[,;，；]")) {
				if (n.trim().isEmpty()) continue;
				Acct a = byName(n.trim());
				if (a == null) throw new Fail(101428, "用户不存在或已冻结: " + n.trim());
				to.add(a);
			}
			if (to.isEmpty()) throw new Fail(101430, "收件人为空，或对方屏蔽了你");
			for (Acct a : to) send(u, a, msg, now);
			return json();
		}
		default: throw new Fail(123, "接口不存在");
		}
	}

	// ---- threads and posts ----

	Thread newThread(int fid, Acct u, String subject, String messageHtml, long now) {
		Thread t = new Thread();
		t.tid = nextTid++; t.fid = fid; t.authorId = u.id; t.subject = subject; t.dateline = now;
		threads.put(t.tid, t);
		post(t, u, messageHtml, now);
		return t;
	}

	Post post(Thread t, Acct u, String messageHtml, long now) {
		Post p = new Post();
		p.pid = nextPid++; p.tid = t.tid; p.authorId = u.id; p.message = messageHtml; p.dateline = now;
		p.number = t.posts.size() + 1;
		t.posts.add(p);
		t.lastpost = now;
		return p;
	}

	private Thread thread(int tid) throws Fail {
		Thread t = threads.get(tid);
		if (t == null) throw new Fail(100411, "主题不存在或正在被审核");
		return t;
	}

	/** [threads, posts, posts today] of a section. */
	private int[] counts(int fid) {
		int[] c = new int[3];
		long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		for (Thread t : threads.values()) {
			if (t.fid != fid) continue;
			c[0]++;
			c[1] += t.posts.size();
			for (Post p : t.posts) if (p.dateline >= today) c[2]++;
		}
		return c;
	}

	private Map<String, Object> themeList(List<Thread> page, int total, int fid) {
		List<Object> list = new ArrayList<>();
		for (Thread t : page) {
			list.add(json("tid", t.tid, "subject", t.subject, "author", name(t.authorId), "dbdateline", t.dateline, "dblastpost", t.lastpost,
					"replies", Integer.toString(t.posts.size() - 1), "displayorder", t.displayorder, "highlight", t.highlight));
		}
		int stick = 0;
		for (Thread t : threads.values()) if (t.fid == fid && t.displayorder > 0) stick++;
		int[] c = fid == 0 ? new int[3] : counts(fid);
		return json("thread_list", list, "total_count", total, "stick_count", stick, "threads", c[0], "posts", c[1], "todayposts", c[2]);
	}

	private Map<String, Object> comment(Post p) {
		Acct a = st.accounts.get(p.authorId);
		return json("pid", p.pid, "number", Integer.toString(p.number), "author", name(p.authorId), "authorid", p.authorId,
				"avatar", a == null ? "" : a.avatar, "message", p.message, "dateline", p.dateline);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String text) { return esc(text).replace("\n", "<br/>"); }

	/** The img tags of the listed attachment ids that this user uploaded. */
	private String images(String attachmentJson, Acct u) {
		StringBuilder sb = new StringBuilder();
		for (String id : attachmentJson.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (id.isEmpty()) continue;
			try {
				int aid = Integer.parseInt(id);
				if (Integer.valueOf(u.id).equals(attachOwner.get(aid))) sb.append("<br/><img src=\"").append(BASE).append("/data/attachment/").append(aid).append(".jpg\"/>");
			} catch (NumberFormatException ignored) { }
		}
		return sb.toString();
	}

	// ---- users and private messages ----

	private String name(int uid) {
		Acct a = st.accounts.get(uid);
		return a == null ? "" : a.nick;
	}

	private Acct byName(String n) {
		for (Acct a : st.accounts.values()) if (n.equals(a.nick)) return a;
		return st.find(n);
	}

	private Map<String, Object> profile(int uid) throws Fail {
		Acct a = st.accounts.get(uid);
		if (a == null) throw new Fail(100611, "指定的空间不存在");
		int threadsBy = 0, replies = 0;
		long lastPost = 0;
		for (Thread t : threads.values()) {
			if (t.authorId == uid) threadsBy++;
			for (Post p : t.posts) {
				if (p.authorId != uid) continue;
				if (p.number > 1) replies++;
				lastPost = Math.max(lastPost, p.dateline);
			}
		}
		int money = threadsBy * 2 + replies;
		return json("userid", a.id, "nickname", a.nick, "avatar_url", a.avatar, "group_title", "注册会员", "reg_time", a.created / 1000,
				"online_time", 0, "last_visit_time", System.currentTimeMillis() / 1000, "last_post_time", lastPost, "credits", money,
				"extcredits", Arrays.asList(json("name", "威望", "value", 0), json("name", "金钱", "value", money)));
	}

	private int plid(int a, int b) {
		for (Pm p : pms) if ((p.from == a && p.to == b) || (p.from == b && p.to == a)) return p.plid;
		int max = 0;
		for (Pm p : pms) max = Math.max(max, p.plid);
		return max + 1;
	}

	Pm send(Acct from, Acct to, String msg, long now) throws Fail {
		if (to == null) throw new Fail(101428, "用户不存在或已冻结");
		if (to.id == from.id) throw new Fail(101429, "不能发给自己");
		if (pmBlocked.contains(to.id)) throw new Fail(101430, "对方屏蔽了你");
		Pm p = new Pm();
		p.pmid = nextPm++; p.plid = plid(from.id, to.id); p.from = from.id; p.to = to.id; p.message = msg; p.dateline = now; p.isnew = true;
		pms.add(p);
		return p;
	}

	private Map<String, Object> pmJson(Pm p) {
		Acct f = st.accounts.get(p.from), t = st.accounts.get(p.to);
		return json("plid", p.plid, "pmid", p.pmid, "message", p.message, "msgfromid", p.from, "msgfrom", name(p.from), "msgtoid", p.to,
				"subject", p.message.length() > 20 ? p.message.substring(0, 20) : p.message, "dateline", p.dateline,
				"myavatarurl", f == null ? "" : f.avatar, "toavatarurl", t == null ? "" : t.avatar);
	}

	private Map<String, Object> sessions(Acct u) {
		Map<Integer, Pm> last = new LinkedHashMap<>();
		Map<Integer, Boolean> isnew = new LinkedHashMap<>();
		for (Pm p : pms) {
			if (p.from != u.id && p.to != u.id) continue;
			last.remove(p.plid);
			last.put(p.plid, p);
			isnew.merge(p.plid, p.to == u.id && p.isnew, Boolean::logicalOr);
		}
		List<Object> list = new ArrayList<>();
		List<Pm> latest = new ArrayList<>(last.values());
		java.util.Collections.reverse(latest);
		for (Pm p : latest) {
			int other = p.from == u.id ? p.to : p.from;
			Acct o = st.accounts.get(other);
			list.add(json("plid", p.plid, "authorid", u.id, "myavatarurl", u.avatar, "touid", other, "tousername", name(other),
					"toavatarurl", o == null ? "" : o.avatar, "subject", name(other), "isnew", isnew.get(p.plid) ? 1 : 0, "last_message", pmJson(p)));
		}
		return json("total_count", list.size(), "perpage", 100, "list", list);
	}

	private Map<String, Object> messages(Acct u, Req r) {
		int other = r.i("touid", 0), last = r.i("last_pmid", 0);
		List<Object> list = new ArrayList<>();
		int total = 0;
		for (int i = pms.size() - 1; i >= 0; i--) {
			Pm p = pms.get(i);
			if (!((p.from == u.id && p.to == other) || (p.from == other && p.to == u.id))) continue;
			total++;
			if ((last <= 0 || p.pmid < last) && list.size() < PAGE) {
				list.add(pmJson(p));
				if (p.to == u.id) p.isnew = false;
			}
		}
		java.util.Collections.reverse(list); // the page oldest first
		return json("total_count", total, "perpage", PAGE, "list", list);
	}
}
