/*
 * Loads the contact list for the user_id read from the first TaskParams. The id is posted to the
 * contacts URL. When the reply's result is "200", the users field is parsed into a List of UserVo
 * and returned.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取联系人列表
 * 
 */
public class ContactsAsynTask extends GenericTask {

	private static final String TAG = "ContactsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams params1 = params[0];
		try {
			String user_id = params1.getString("user_id");
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("user_id", user_id);
			reqVo.requestUrl = NetConfig.CONTACTS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String usersJson = object.getString("users");
					List<UserVo> mUserList = JSON.parseArray(usersJson,
							UserVo.class);
					return mUserList;
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null stands for every failure: an empty body, a code other than "200", or a caught
		// HttpException or JSONException.
		return null;
	}
}
