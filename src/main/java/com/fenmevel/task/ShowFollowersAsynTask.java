/*
 * Loads one page of a user's followers. The user_id and page parameters are posted to
 * NetConfig.FOLLOWERS_URL. When the reply's result is "200", the users array is parsed into UserVo
 * objects and returned directly. An empty body, any other code or a caught exception falls through
 * to null.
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

public class ShowFollowersAsynTask extends GenericTask {
	
	private static final String TAG = "ShowFollowersAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String user_id = param.getString("user_id");
			String page = param.getString("page");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("user_id", user_id);
			reqVo.requestDataMap.put("page", page);

			reqVo.requestUrl = NetConfig.FOLLOWERS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					// The users field is not checked for emptiness. If the key is missing,
					// getString throws JSONException, which the catch below turns into a null
					// result.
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
