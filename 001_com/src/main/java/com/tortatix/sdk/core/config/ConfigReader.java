/*
 * Loads one channel config document and hands each section to a subclass hook, keeping the maps
 * they return. The stream is buffered fully, decoded as UTF-8 and parsed as one JSON object. A
 * missing "init" or "login" section makes getJSONObject throw, which surfaces as
 * IllegalStateException. "pay" is optional. The getters return null until a read succeeds, so
 * readConfigFileName or readConfigFilePath must run first.
 */
package com.tortatix.sdk.core.config;

import android.content.Context;

import com.tortatix.sdk.core.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel config, a JSON object {"init":{...},"login":{...},"pay":{...}}, from the assets
 * or from a file; the channel subclass turns each section into params. A missing or bad file throws
 * IllegalStateException.
 */
public abstract class ConfigReader {

	private static final String			INIT	= "init";
	private static final String			LOGIN	= "login";
	private static final String			PAY		= "pay";

	protected Context					mContext;
	protected int						mAppId;
	protected String					mAppKey;
	protected String					mVersion;

	private HashMap<String, Param>		mInitConfig;
	private HashMap<String, Param>		mLoginConfig;
	private HashMap<String, Param>		mPayConfig;

	public ConfigReader(Context context) {
		mContext = context;
	}

	/**
	 * Stored for subclass hooks to use while building params; call it before reading if the hooks
	 * need these values.
	 */
	public void setBasic(int appId, String appKey, String version) {
		mAppId = appId;
		mAppKey = appKey;
		mVersion = version;
	}

	public void readConfigFileName(String fileName) {
		try {
			read(mContext.getAssets().open(fileName));
		} catch (IOException e) {
			throw new IllegalStateException("config " + fileName + ": " + e, e);
		}
	}

	public void readConfigFilePath(String filePath) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it is wrapped the
			// same way as a parse error.
			read(new FileInputStream(filePath));
		} catch (IOException e) {
			throw new IllegalStateException("config " + filePath + ": " + e, e);
		}
	}

	private void read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			JSONObject config = new JSONObject(out.toString("UTF-8"));
			// The sections are assigned in order, so if login fails after init parsed, mInitConfig
			// already holds the new map while the others keep older values.
			mInitConfig = readChannelInitParams(config.getJSONObject(INIT));
			mLoginConfig = readChannelLoginParams(config.getJSONObject(LOGIN));
			mPayConfig = readChannelPayParams(config.optJSONObject(PAY));
		} catch (JSONException e) {
			// Wrapping lets both public readers report JSON and I/O failures through a single
			// catch.
			throw new IOException(e);
		} finally {
			// Closes the stream on success and on failure alike; callers pass ownership of it
			// here.
			in.close();
		}
	}

	protected abstract HashMap<String, Param> readChannelInitParams(JSONObject initConfigJSONObject) throws JSONException;

	protected abstract HashMap<String, Param> readChannelLoginParams(JSONObject loginConfigJSONObject) throws JSONException;

	/**
	 * Keeps each pay value as a string; the section may be absent.
	 */
	protected HashMap<String, Param> readChannelPayParams(JSONObject payConfigJSONObject) throws JSONException {
		HashMap<String, Param> payConfig = new HashMap<String, Param>();
		if (payConfigJSONObject != null) {
			for (java.util.Iterator<String> keys = payConfigJSONObject.keys(); keys.hasNext();) {
				String key = keys.next();
				// Each entry is stored with required set to false. A null section, from
				// optJSONObject, yields an empty map rather than null.
				payConfig.put(key, new Param(key, payConfigJSONObject.getString(key), false));
			}
		}
		return payConfig;
	}

	public HashMap<String, Param> getInitConfig() {
		return mInitConfig;
	}

	public HashMap<String, Param> getLoginConfig() {
		return mLoginConfig;
	}

	public HashMap<String, Param> getPayConfig() {
		return mPayConfig;
	}
}
