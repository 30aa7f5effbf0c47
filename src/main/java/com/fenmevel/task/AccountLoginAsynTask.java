/*
 * Logs a user in by posting nickname, id, type and avata_url from the first TaskParams to the
 * account login URL and turning the JSON reply into a user. The reply's result field decides the
 * outcome. A "200" yields a UserVo parsed from the users field. Any other code is returned as its
 * text, and an empty body or a caught exception gives null.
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

/**
 * 登陆
 * 
 */
public class AccountLoginAsynTask extends GenericTask {

	private static final String TAG = "AccountLoginAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String nickname = param.getString("nickname");
			String id = param.getString("id");
			String type = param.getString("type");
			String avata_url = param.getString("avata_url");
			
			RequestVo reqVo = new RequestVo();

			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("nickname", nickname);
			reqVo.requestDataMap.put("id", id);
			reqVo.requestDataMap.put("type", type);
			reqVo.requestDataMap.put("avata_url", avata_url);

			reqVo.requestUrl = NetConfig.ACCOUNT_LOGIN_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String usersJson = object.getString("users");
					UserVo mUserVo = JSON.parseObject(usersJson, UserVo.class);
					return mUserVo;
				} else {
					// The code comes back as a String, so whatever consumes the result has to test
					// its type to tell a failure code from a UserVo.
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
