package com.tortatix.mini.updateengine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Self-update check: the update host's version file (strings update_url + verfile_name) holds the
 * latest versionCode as text.
 */
public class AppUpdateManager {

	public static final String	TAG				= "AppUpdateManager";
	/** Folder of the downloaded package, under external storage when mounted. */
	public static String		m_DownloadDir	= "zhsj/update";

	/** Blocking: call off the UI thread. False when the check fails. */
	public static boolean hasNewVersion(Context context) {
		try {
			// The two strings are joined with nothing between, so update_url carries its own
			// trailing separator.
			HttpURLConnection conn = (HttpURLConnection) new URL(getUpdateUrl(context)
					+ context.getString(context.getResources().getIdentifier("verfile_name", "string", context.getPackageName())))
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// An empty body or a non-numeric first line lands in the catch and returns false.
			int latest = Integer.parseInt(reader.readLine().trim());
			reader.close();
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			Log.d(TAG, "versionCode " + current + ", latest " + latest);
			// Strictly greater: an equal or lower server code means no update.
			return latest > current;
		} catch (Exception e) {
			Log.w(TAG, "version check failed: " + e);
			return false;
		}
	}

	static String getUpdateUrl(Context context) {
		return context.getString(context.getResources().getIdentifier("update_url", "string", context.getPackageName()));
	}

	/** Where zh.apk goes, as UpdateEngineActivity.checkVersion looks for it. */
	static File getDownloadFile() {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), m_DownloadDir) : new File(m_DownloadDir);
		return new File(dir, "zh.apk");
	}
}
