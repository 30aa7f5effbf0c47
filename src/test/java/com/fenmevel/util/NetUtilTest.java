/*
 * Checks NetUtil.post's cookie handling: users/show answers 21302 before login, login leaves an
 * AccessToken cookie in Constant.mCookie, and that cookie is sent back so users/show returns the
 * user. A later response's cookie does not replace it. Constant.mCookie is static and is cleared
 * first, so a login from another test cannot leak in.
 */
package com.fenmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenmevel.StandIn;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	/**
	 * kv holds keys and values in turn, so its length must be even.
	 */
	private static RequestVo req(String url, String... kv) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.requestDataMap = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			vo.requestDataMap.put(kv[i], kv[i + 1]);
		}
		return vo;
	}

	@Test
	public void keepsTheLoginCookieAndSendsItBack() throws Exception {
		StandIn.ensure();
		Constant.mCookie = null;
		NetUtil.post(req(NetConfig.REGISTER_URL, "username", "cookieuser", "email", "cookie@example.com",
				"password", "pw"));
		// 未登录时 /users/show 不知道是谁
		assertEquals("21302", new JSONObject(NetUtil.post(req(NetConfig.USERS_SHOW_URL))).getString("result"));

		NetUtil.post(req(NetConfig.LOGIN_URL, "email", "cookie@example.com", "password", "pw"));
		assertNotNull(Constant.mCookie);
		assertEquals("AccessToken", Constant.mCookie.getName());

		JSONObject show = new JSONObject(NetUtil.post(req(NetConfig.USERS_SHOW_URL)));
		assertEquals("200", show.getString("result"));
		assertEquals("cookieuser", show.getJSONObject("users").getString("username"));

		// 其他请求的 Cookie 不会替换登录 Cookie
		String token = Constant.mCookie.getValue();
		NetUtil.post(req(NetConfig.REGISTER_URL, "username", "other", "email", "other@example.com", "password", "pw"));
		assertEquals(token, Constant.mCookie.getValue());
		// For a path the server does not know, post returns null rather than throwing.
		assertNull(NetUtil.post(req(NetConfig.SERVER_URL + "/no/such/path")));
	}
}
