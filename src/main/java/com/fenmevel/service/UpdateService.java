/*
 * Downloads the file named by an Intent's downloadUrl extra on a background thread, then stops for
 * that start request. onStartCommand ends at once when the URL is missing; otherwise it passes the
 * URL to download. download writes the response body under files/update and returns the file, and
 * any failure is only logged.
 */
package com.fenmevel.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

/**
 * 版本升级：把Intent里"downloadUrl"指向的安装包下载到应用目录的文件里，下载完后停止
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");
		if (TextUtils.isEmpty(downloadUrl)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Network work must stay off the main thread, so each request gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = download(downloadUrl);
					Log.i(TAG, "downloaded " + downloadUrl + " to " + file);
				} catch (IOException e) {
					Log.e(TAG, "download failed: " + downloadUrl, e);
				}
				// Stopping by startId leaves the service running if a later request has arrived,
				// so a finished download does not cut off a newer one.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 下载到 files/update/&lt;文件名&gt; */
	File download(String downloadUrl) throws IOException {
		File dir = new File(getFilesDir(), "update");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// A path ending in /app.apk is saved as app.apk; when there is no last segment, the name
		// is update.apk.
		String name = Uri.parse(downloadUrl).getLastPathSegment();
		File file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			// A non-200 status fails before any file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			// An existing file with the same name is overwritten.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}
}
