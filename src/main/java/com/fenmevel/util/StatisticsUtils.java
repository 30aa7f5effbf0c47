/*
 * Turns model beans into JSON text with fastjson and posts text to the media host. The three
 * javaBeantoJson overloads each wrap their beans under a single top-level key ("statuses",
 * "advice" or "exception"). sendJsonToServer posts any string, so the caller serializes first and
 * then sends. Network and encoding errors are printed and swallowed, never thrown.
 */
package com.fenmevel.util;

import com.alibaba.fastjson.JSONObject;
import com.fenmevel.model.ActionInfo;
import com.fenmevel.model.AdviceInfo;
import com.fenmevel.model.ClientInfo;
import com.fenmevel.model.ExceptionInfo;
import com.fenmevel.model.MobileInfo;
import com.fenmevel.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatisticsUtils {
	
	// 发送数据
	public static void sendJsonToServer(String json) {
		// Rebuilt from PIC_HOST and PIC_PORT on every call with no path, so it posts to the server
		// root and picks up any later reassignment of those fields.
		String url = "http://" + NetConfig.PIC_HOST + ":" + NetConfig.PIC_PORT;
		// A new client is created for each call.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		try {
			StringEntity s = new StringEntity(json, "UTF-8");
			post.setEntity(s);
			// The response is neither read nor checked, so a server error status goes unnoticed.
			client.execute(post);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nests the four beans as mobileInfo, clientInfo, userInfo and actionInfo inside one
	 * "statuses" object.
	 */
	public static String javaBeantoJson(MobileInfo mobileInfo,
			ClientInfo clientInfo, UserInfo userInfo, ActionInfo actionInfo) {
		JSONObject jsonObj = new JSONObject();

		JSONObject subjsonObj = new JSONObject();
		subjsonObj.put("mobileInfo", mobileInfo);

		subjsonObj.put("clientInfo", clientInfo);

		subjsonObj.put("userInfo", userInfo);

		subjsonObj.put("actionInfo", actionInfo);

		jsonObj.put("statuses", subjsonObj);

		String jsonString = JSONObject.toJSONString(jsonObj);
		// Returns null only if serialization yields null or empty text.
		if (jsonString != null && jsonString.length() > 0)
			return jsonString;
		else
			return null;
	}

	// 建议反馈
	public static String javaBeantoJson(AdviceInfo mAdviceInfo) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("advice", mAdviceInfo);

		String jsonString = JSONObject.toJSONString(jsonObj);
		if (jsonString != null && jsonString.length() > 0)
			return jsonString;
		else
			return null;
	}
	// 异常信息
	public static String javaBeantoJson(ExceptionInfo mExceptionInfo) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("exception", mExceptionInfo);

		String jsonString = JSONObject.toJSONString(jsonObj);
		if (jsonString != null && jsonString.length() > 0)
			return jsonString;
		else
			return null;
	}
}
