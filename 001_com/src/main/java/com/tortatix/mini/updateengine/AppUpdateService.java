/*
 * A started service that downloads the update package on its own thread into the file
 * AppUpdateManager names. It copies the response in 8 KB chunks, reports progress within the app
 * as it goes, and then stops itself for the start id it was given.
 */
package com.tortatix.mini.updateengine;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new package (update_url + zh.apk) and reports through the in-app (local) broadcast
 * android.intent.action.UPDATE_RECEIVER: flag 2 with "progress" while loading, 0 with "urifile" when
 * done, 1 on failure.
 */
public class AppUpdateService extends Service {

	public static final String	TAG		= "AppUpdateService";
	public static final String	ACTION	= "android.intent.action.UPDATE_RECEIVER";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Network work runs off the main thread, and stopSelf(startId) runs after download
		// returns, so the service stops only once its reports are sent.
		new Thread(new Runnable() {
			public void run() {
				download();
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download() {
		File file = AppUpdateManager.getDownloadFile();
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(AppUpdateManager.getUpdateUrl(this) + "zh.apk").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				done += len;
				// getContentLength gives -1 when the server sends no length, so percent then stays
				// 0; with a known length, 4096 of 8192 bytes gives 50.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// Only a change of whole percent is broadcast, so many small reads don't send the
				// same value again.
				if (percent != lastPercent) {
					lastPercent = percent;
					send(new Intent(ACTION).putExtra("flag", 2).putExtra("progress", percent + "%"));
				}
			}
			out.close();
			in.close();
			send(new Intent(ACTION).putExtra("flag", 0).putExtra("urifile", Uri.fromFile(file)));
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + e);
			// The partial file is removed so a broken package is not left behind, and then failure
			// is reported.
			file.delete();
			send(new Intent(ACTION).putExtra("flag", 1));
		}
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
