/*
 * Requests a password reset for an account by posting the "email" task parameter to the
 * forget-password endpoint in the background. It returns Boolean true when the reply's "result"
 * equals "200". Every other path, including an empty reply or a caught HTTP or JSON exception,
 * returns false.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordTask extends GenericTask {
	private static final String TAG = "FindPasswordTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String email = param.getString("email");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("email", email);

			reqVo.requestUrl = NetConfig.USERS_FORGET_PASSWORD_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					return true;
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
