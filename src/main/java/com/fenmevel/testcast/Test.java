package com.fenmevel.testcast;

import android.content.Context;
import android.test.AndroidTestCase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Test extends AndroidTestCase {

	public static String TAG = "NetUtil";
	/** HTTP连接超时时间 */
	private static final int TIMEOUT_CONNECTION = 10 * 1000;
	/** Socket读取数据超时时间 */
	private static final int TIMEOUT_SOCKET = 10 * 1000;
	/** 获取连接的超时时间 */
	private static final long TIMEOUT_TOTAL = 10 * 1000l;
	public List<TrendsLog> trendsLogs = new ArrayList<TrendsLog>();
	public StringBuffer sb = new StringBuffer();

	public void test1() {
		TrendsLog tl = new TrendsLog();
		tl.setEvent("blinkfeedClick");
		tl.setExt("");
		tl.setPage("home");
		setTrendsLog(tl);

		TrendsLog tl1 = new TrendsLog();
		tl1.setEvent("userClick");
		tl1.setExt("");
		tl1.setPage("home");
		setTrendsLog(tl1);

		RequestVo vo = new RequestVo();
		vo.requestUrl = NetConfig.TYPES_ALL_URL;
		post(vo, getContext());
	}

	public void setTrendsLog(TrendsLog trendsLog) {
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

	private String post(RequestVo vo, Context context) {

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
						// Only the AccessToken cookie set by the /users/login response is kept in
						// Constant.mCookie; other cookies are never stored there.
						if ("/users/login".equals(path)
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
			// The buffer holds comma-joined objects; brackets here turn it into a JSON array. The
			// buffer is changed in place, so a second post would wrap it again.
			sb.insert(0, "[");
			sb.append("]");

			post.setHeader("fenmeVel-Log", sb.toString());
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

	class TrendsLog {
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
