/*
 * Holds, as one process-wide instance, the app identity, channel init params, and the latest
 * account and order from the common server. init must run first to fill the base params, and login
 * should succeed before doPay because the order carries the stored userId and token. Each request
 * copies the base params, adds its own fields, and post runs the form POST on a new thread. post
 * then maps the reply to json or an error string and calls the Reply on the UI thread, where the
 * stored account or order is replaced before the caller's callback runs.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;

import com.tortatix.sdk.core.net.DownloadParams;
import com.tortatix.sdk.core.param.BaseInitParams;
import com.tortatix.sdk.core.param.BaseLoginParams;
import com.tortatix.sdk.core.param.BaseOrderParams;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.task.PayTask;
import com.tortatix.sdk.core.util.LogUtil;
import com.tortatix.sdk.core.util.SdkInstanceLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Talks to the common SDK server: checks the channel login and creates the common order. Requests
 * are form POSTs answered with JSON {"code":0,"msg":...}; they run on a worker thread and the
 * callbacks on the UI thread.
 */
public final class SDKCoreFacade {

	private static final String			TAG			= SDKCoreFacade.class.getName();
	private static final SDKCoreFacade	INSTANCE	= new SDKCoreFacade();

	private int							mAppId;
	private String						mAppKey;
	private int							mChannelId;
	/**
	 * Starts empty so basicParams works even before init.
	 */
	private HashMap<String, String>		mInitParams	= new HashMap<String, String>();
	/**
	 * Written on the UI thread in reply callbacks and read from any thread through getAccount.
	 * Before login all fields are null, which postForm sends as empty strings.
	 */
	private volatile Account			mAccount	= new Account(null, null, null);
	private volatile CommonOrderInfo	mOrderInfo	= new CommonOrderInfo(null);

	/** The common account the server gave for the channel login. */
	public static final class Account {
		private final String	userId;
		private final String	token;
		private final String	password;

		Account(String userId, String token, String password) {
			this.userId = userId;
			this.token = token;
			this.password = password;
		}

		public String getUserId() {
			return userId;
		}

		public String getToken() {
			return token;
		}

		public String getPassword() {
			return password;
		}
	}

	/** The last common order the server created. */
	public static final class CommonOrderInfo {
		private final String	orderId;

		CommonOrderInfo(String orderId) {
			this.orderId = orderId;
		}

		public String getOrderId() {
			return orderId;
		}
	}

	/**
	 * post calls done once per request, always on the UI thread. On a nonzero code json is still
	 * the parsed reply.
	 */
	private interface Reply {
		/** json is the reply when code is 0; otherwise error tells why. */
		void done(JSONObject json, String error);
	}

	public static SDKCoreFacade getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
		LogUtil.setDebug(debug);
	}

	public void init(Activity activity, int appId, String appKey, int channelId) {
		mAppId = appId;
		mAppKey = appKey;
		mChannelId = channelId;
		// Replaces the whole map with what the channel's BaseInitParams adds to an empty one.
		mInitParams = SdkInstanceLoader.getInstance().load(BaseInitParams.class).addExtraParams(new HashMap<String, String>());
	}

	public int getAppId() {
		return mAppId;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public Account getAccount() {
		return mAccount;
	}

	public CommonOrderInfo getCommonOrderInfo() {
		return mOrderInfo;
	}

	public void loginCommonSDK(Activity activity, BaseLoginParams loginParams, final LoginTask.LoginCallBack callBack) {
		// The channel adds its own login keys to a fresh copy of the base params.
		HashMap<String, String> params = loginParams.addExtraParams(basicParams());
		post(activity, DownloadParams.getLoginUrl(), params, new Reply() {
			public void done(JSONObject json, String error) {
				if (error != null) {
					callBack.failed(error);
					return;
				}
				// optString gives "" for a missing key, so a reply lacking userId stores an empty
				// id rather than null.
				mAccount = new Account(json.optString("userId"), json.optString("token"), json.optString("password"));
				callBack.succeed(json.optString("msg"));
			}
		});
	}

	public void doPay(Activity activity, OrderParams orderParams, final PayTask.PayCallBack callBack) {
		HashMap<String, String> params = basicParams();
		params.put("userId", mAccount.getUserId());
		params.put("token", mAccount.getToken());
		params.put("orderNum", orderParams.getOrderNum());
		params.put("price", String.valueOf(orderParams.getPrice()));
		params.put("serverId", String.valueOf(orderParams.getServerId()));
		params.put("productName", orderParams.getProductName());
		params.put("productDesc", orderParams.getProductDesc());
		params.put("ext", orderParams.getExt());
		// The game's OrderParams extras are added first and the channel's BaseOrderParams second,
		// so a key set by both ends with the channel's value.
		params = SdkInstanceLoader.getInstance().load(BaseOrderParams.class).addExtraParams(orderParams.addExtraParams(params));
		post(activity, DownloadParams.getOrderUrl(), params, new Reply() {
			public void done(JSONObject json, String error) {
				if (error != null) {
					callBack.failed(error);
					return;
				}
				mOrderInfo = new CommonOrderInfo(json.optString("orderId"));
				callBack.succeed(mOrderInfo.getOrderId(), json.optString("msg"));
			}
		});
	}

	private HashMap<String, String> basicParams() {
		// Copies so per-request fields never leak into mInitParams. appId and channelId then
		// overwrite any init param with the same name.
		HashMap<String, String> params = new HashMap<String, String>(mInitParams);
		params.put("appId", String.valueOf(mAppId));
		params.put("channelId", String.valueOf(mChannelId));
		return params;
	}

	private static void post(final Activity activity, final String url, final HashMap<String, String> params, final Reply reply) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = null;
				String error;
				try {
					json = new JSONObject(postForm(url, params));
					// A missing code counts as -1 and fails. {"code":0} succeeds,
					// {"code":2,"msg":"x"} gives "x", and {"code":2} gives "code 2". A reply that
					// is not JSON throws and becomes the exception text.
					error = json.optInt("code", -1) == 0 ? null : json.optString("msg", "code " + json.opt("code"));
				} catch (Exception e) {
					LogUtil.e(TAG, "POST " + url + " failed: " + e);
					error = e.toString();
				}
				// Copies into final locals so the UI-thread Runnable can capture them.
				final JSONObject result = json;
				final String resultError = error;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						reply.done(result, resultError);
					}
				});
			}
		}).start();
	}

	private static String postForm(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// HashMap order is unspecified, so the server must not rely on parameter order.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
			// Null values are sent as empty strings.
			form.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		LogUtil.d(TAG, "POST " + url + " " + form);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For a status of 400 or more the error body is read, so a JSON error reply still
			// reaches the code check. A null error stream yields "", which then fails to parse.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while (in != null && (len = in.read(buf)) > 0) {
				reply.write(buf, 0, len);
			}
			return reply.toString("UTF-8");
		} finally {
			// Runs whether writing, reading or the status check throws.
			connection.disconnect();
		}
	}
}
