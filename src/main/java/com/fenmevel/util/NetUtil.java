package com.fenmevel.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.iinterface.FileUploadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求：POST 表单（带登录 Cookie、版本与统计头）、GET、图片/音频上传。
 */
public class NetUtil {

	public static String TAG = "NetUtil";
	/** HTTP连接超时时间 */
	private static final int TIMEOUT_CONNECTION = 10 * 1000;
	/** Socket读取数据超时时间 */
	private static final int TIMEOUT_SOCKET = 10 * 1000;
	/** 获取连接的超时时间 */
	private static final long TIMEOUT_TOTAL = 10 * 1000l;
	/** 待发送的统计日志（逗号连接的 JSON），即 FenmevelApplication.trendsStatisticsSB */
	public static StringBuffer sb = FenmevelApplication.trendsStatisticsSB;

	public static String post(RequestVo vo) {
		return post(vo, FenmevelApplication.context);
	}

	public static void setTrendsLog(TrendsLog trendsLog) {
		String trendsLogJson = JSONObject.toJSONString(trendsLog);
		if (sb != null && !TextUtils.isEmpty(trendsLogJson)) {
			if (sb.length() == 0) {
				sb.append(trendsLogJson);
			} else {
				// Entries are joined with commas; the surrounding brackets are only added in post.
				sb.append("," + trendsLogJson);
			}
		}

	}

	public static String post(RequestVo vo, Context context) {

		String response;

		int maxConnections = 5;
		// 1.创建HttpParams以用来设置HTTP参数
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);

		// 设置读取数据超时时间
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);

		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(httpParams, maxConnections);
		// 设置获取连接的最大等待时间
		ConnManagerParams.setTimeout(httpParams, TIMEOUT_TOTAL);
		// 2.创建DefaultHttpClient
		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		// The saved login cookie is sent on every request through a fresh cookie store.
		if (Constant.mCookie != null) {
			CookieStore mCookieStore = new BasicCookieStore();
			mCookieStore.addCookie(Constant.mCookie);
			client.setCookieStore(mCookieStore);
		}

		CookieSpecFactory csf = new CookieSpecFactory() {
			public CookieSpec newInstance(HttpParams params) {
				return new BrowserCompatSpec() {
					@Override
					public void validate(Cookie cookie, CookieOrigin origin) {
						String path = origin.getPath();
						String name = cookie.getName();
						// Only the AccessToken cookie set by the /users/login or /users/account_login
						// response is kept in Constant.mCookie; other cookies are never stored there.
						if (("/users/login".equals(path) || "/users/account_login".equals(path))
								&& "AccessToken".equals(name)) {
							if (cookie != null && origin != null) {
								Constant.mCookie = cookie;
							}
						}
					}
				};
			}

		};
		// The custom spec has to be registered before the cookie policy parameter names it, or the
		// client cannot resolve "fenmevel".
		client.getCookieSpecs().register("fenmevel", csf);
		client.getParams().setParameter("http.protocol.cookie-policy",
				"fenmevel");
		client.getParams().setParameter("http.protocol.single-cookie-header",
				true);

		HttpEntity entity;
		HttpPost post = new HttpPost(vo.requestUrl);
		String version = Utils.getVersionName(context);
		post.setHeader("Fenmevel-Version", version);

		if (sb != null && sb.length() > 0) {
			// The buffer holds comma-joined objects; brackets here turn it into a JSON array. Once
			// sent, the buffer starts again empty.
			sb.insert(0, "[");
			sb.append("]");

			post.setHeader("fenmeVel-Log", sb.toString());
			sb.setLength(0);
		}

		HttpResponse resp;
		try {
			if (vo.requestDataMap != null) {
				// 封装请求参数
				Map<String, String> param = vo.requestDataMap;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				for (Map.Entry<String, String> entry : param.entrySet()) {
					BasicNameValuePair bnvp = new BasicNameValuePair(
							entry.getKey(), entry.getValue());
					params.add(bnvp);
				}
				// 设置请求参数
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
			}
			resp = client.execute(post);
			// Any status other than 200, or any I/O failure, makes the method return null.
			if (resp.getStatusLine().getStatusCode() == 200) {
				response = EntityUtils.toString(resp.getEntity(), "UTF-8");
				return response;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getJsonStr2Get(String url) {
		return com.fenmevel.adplatformsdk.utils.Utils.getJsonStr2Get(url);
	}

	public static String get(String url) {
		return getJsonStr2Get(url);
	}

	/** 上传图片，返回服务器上的图片 URL，失败返回 null */
	public static String uploadFile(String filePath) {
		return upload(NetConfig.PIC_UPLOAD_SERVER_URL, filePath);
	}

	/** 上传图片，把图片 URL 交给回调 */
	public static void uploadFile(String filePath, FileUploadCallback callback) {
		String url = uploadFile(filePath);
		if (callback != null) {
			callback.uploadFile(url);
		}
	}

	/** 上传音频，返回服务器上的音频 URL，失败返回 null */
	public static String uploadAudio(String filePath) {
		return upload(NetConfig.AUDIO_UPLOAD_SERVER_URL, filePath);
	}

	/** multipart POST 文件（字段 file），200 时回复正文即文件 URL */
	private static String upload(String uploadUrl, String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			return null;
		}
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(uploadUrl);
		post.setEntity(MultipartEntityBuilder.create()
				.addBinaryBody("file", new File(filePath)).build());
		try {
			HttpResponse resp = client.execute(post);
			if (resp.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(resp.getEntity(), "UTF-8").trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class TrendsLog {
		String page;
		String event;
		String ext;

		public String getPage() {
			return page;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public String getEvent() {
			return event;
		}

		public void setEvent(String event) {
			this.event = event;
		}

		public String getExt() {
			return ext;
		}

		public void setExt(String ext) {
			this.ext = ext;
		}

	}

}
