// Stand-in for the servers' shared data: the in-memory state behind the user, forum, common and pay hosts
// (apps and their keys, platform accounts and tokens, verification codes, system messages, stored images),
// plus the signature and crypto checks the SDK's requests carry.
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Store {
	static final class App {
		final int id; final String key, name;
		App(int id, String key, String name) { this.id = id; this.key = key; this.name = name; }
	}

	static final class Acct {
		int id, source, credit;
		String name = "", nick = "", password, email = "", phone = "", avatar = "", mac, token, promo, qqName, sinaName;
		boolean active; // the game's activation: only a test's own call sets it (StandInServer.addAccount / setActive)
		final long created = System.currentTimeMillis();
		final Map<Integer, Long> games = new LinkedHashMap<>();
		final Map<Integer, String> gameIp = new HashMap<>();
	}

	static final class SysMsg {
		int id, userId, appId, type; String title, content; long time; final List<Integer> readBy = new ArrayList<>();
	}

	final Map<Integer, App> apps = new HashMap<>();
	final Map<Integer, Acct> accounts = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, Long> verified = new HashMap<>();
	final List<SysMsg> sysMsgs = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 10001, nextMsg = 1;

	Store() {
		apps.put(1001, new App(1001, "3f2a9c7e1b5d4086a1c2e3f4a5b6c7d8", "纵横世界"));
		apps.put(1030, new App(1030, "YOUR_APP_KEY", "纵横世界"));
	}

	// ---- accounts ----
	Acct newAccount(String name, String nick, String password) {
		Acct a = new Acct();
		a.id = nextUser++;
		a.name = name == null ? "" : name;
		a.nick = nick == null || nick.isEmpty() ? a.name : nick;
		a.password = password;
		if (isEmail(a.name)) a.email = a.name;
		if (isPhone(a.name)) a.phone = a.name;
		accounts.put(a.id, a);
		return a;
	}

	/** The account that signs in with this name, email or phone number. */
	Acct find(String login) {
		if (login == null || login.isEmpty()) return null;
		for (Acct a : accounts.values()) {
			if (login.equals(a.name) || login.equalsIgnoreCase(a.email) || login.equals(a.phone)) return a;
		}
		return null;
	}

	Acct byId(String id) {
		try { return accounts.get(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
	}

	/** The account when the id and token match the token the server issued, else null. */
	Acct byToken(String id, String token) {
		Acct a = byId(id);
		return a != null && a.token != null && a.token.equals(token) ? a : null;
	}

	String issueToken(Acct a) {
		if (a.token == null) a.token = hex(16);
		return a.token;
	}

	static boolean isEmail(String s) { return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

	static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }

	// ---- verification codes: sending one puts it here; a test reads it with StandInServer.codeFor ----
	String sendCode(String target) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(target, code);
		return code;
	}

	boolean checkCode(String target, String code) {
		if (code == null || !code.equals(codes.get(target))) return false;
		codes.remove(target);
		verified.put(target, System.currentTimeMillis());
		return true;
	}

	/** True once after a successful code check for this target. */
	boolean takeVerified(String target) {
		return verified.remove(target) != null;
	}

	// ---- system messages ----
	SysMsg addSysMsg(int userId, int appId, int type, String title, String content) {
		SysMsg m = new SysMsg();
		m.id = nextMsg++; m.userId = userId; m.appId = appId; m.type = type; m.title = title; m.content = content;
		m.time = System.currentTimeMillis();
		sysMsgs.add(m);
		return m;
	}

	// ---- signatures ----
	String key(String appId) {
		try { App a = apps.get(Integer.parseInt(appId.trim())); return a == null ? null : a.key; } catch (RuntimeException e) { return null; }
	}

	static boolean same(String sign, String expected) { return sign != null && sign.equalsIgnoreCase(expected); }

	/** md5 of the values ordered by key (sign and the listed names left out), then the key. */
	static String sortedSign(Map<String, String> p, String key, String... skip) {
		TreeMap<String, String> sorted = new TreeMap<>(p);
		sorted.remove("sign");
		for (String s : skip) sorted.remove(s);
		StringBuilder sb = new StringBuilder();
		for (String v : sorted.values()) sb.append(v);
		return md5(sb.append(key == null ? "" : key).toString());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 text of AES/ECB/PKCS5Padding bytes made with the last 16 characters of the app key. */
	static String decrypt(String base64, String appKey) {
		try {
			String k = appKey.substring(appKey.length() - 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** A small one-colour PNG (game icons). */
	static byte[] png(int rgb) {
		try {
			BufferedImage img = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, 72, 72);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
