/*
 * Fetches one user's profile. The user_id parameter is posted to NetConfig.SHOW_USERS_URL. The
 * users field of a "200" reply is parsed as a single UserVo and returned. An empty body, any other
 * code or a caught exception gives null.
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

public class ShowUserInfoAsynTask extends GenericTask {
	
	private static final String TAG = "ShowUserInfoAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String user_id = param.getString("user_id");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("user_id", user_id);

			reqVo.requestUrl = NetConfig.SHOW_USERS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String usersJson = object.getString("users");
					// This uses parseObject rather than parseArray, so users must hold one JSON
					// object. The caller receives a UserVo or null, never a list.
					return JSON.parseObject(usersJson,UserVo.class);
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
