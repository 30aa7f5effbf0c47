/*
 * Streams a URL's response body into the given stream and reports success as a boolean rather than
 * throwing.
 */
package com.fenmevel.bitmap.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用 HttpURLConnection 把 URL 的内容写进输出流。
 */
public class SimpleDownloader implements Downloader {

	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			// These ten-second limits on connecting and on each read make a stalled server end in
			// false instead of a thread that waits indefinitely.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Any status other than 200 returns false before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			in.close();
			// The caller's stream is left open. Bytes written before an IOException stay in it, so
			// the caller must discard them on false.
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
