/*
 * Loads one page of a user's friends. It first waits briefly, then posts user_id and page to
 * NetConfig.FRIENDS_URL. The users array of a "200" reply is parsed into UserVo objects and
 * returned. An empty body, any other code or a caught exception yields null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowFriendsAsynTask extends GenericTask {
	
	private static final String TAG = "ShowFriendsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		try {
			// Sleeps 100 ms before building the request. If the thread is interrupted, the stack
			// trace is printed and the request still goes ahead.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		TaskParams param = params[0];
		try {
			String user_id = param.getString("user_id");
			String page = param.getString("page");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("user_id", user_id);
			reqVo.requestDataMap.put("page", page);

			reqVo.requestUrl = NetConfig.FRIENDS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					// A missing users key throws JSONException, which is caught below, so the
					// caller receives null.
					String usersJson = object.getString("users");
					return JSON.parseArray(usersJson, UserVo.class);
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


}
