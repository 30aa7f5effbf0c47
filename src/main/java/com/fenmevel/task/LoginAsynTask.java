/*
 * Logs a user in by posting the "email" and "password" task parameters to the login endpoint. The
 * returned Object has three shapes that callers must tell apart. On "200" it is a UserVo parsed
 * from the "users" field. For any other code it is the raw result code string. For an empty reply
 * or a caught HTTP or JSON exception it is null.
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

public class LoginAsynTask extends GenericTask {
	private static final String TAG = "LoginAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {

		TaskParams param = params[0];
		try {
			String email = param.getString("email");
			String password = param.getString("password");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("password", password);
			reqVo.requestDataMap.put("email", email);

			reqVo.requestUrl = NetConfig.LOGIN_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String usersJson = object.getString("users");
					UserVo userVo = JSON
							.parseObject(usersJson, UserVo.class);
					return userVo;
				} else {
					// For example, a reply whose result is "401" returns the String "401" rather
					// than a UserVo or null.
					return code;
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
