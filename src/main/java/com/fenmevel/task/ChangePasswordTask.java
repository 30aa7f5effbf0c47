/*
 * Changes a password by posting the email, current password and new password to the
 * modify-password URL. flag starts false and is set only when the reply's result is "200". So an
 * empty body, any other code, or a caught HttpException or JSONException all return false, boxed
 * as a Boolean.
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

public class ChangePasswordTask extends GenericTask {

	private static final String TAG = "ModifyPasswordTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		boolean flag = false;
		TaskParams param = params[0];
		try {
			String email = param.getString("email");
			String password = param.getString("password");
			String new_password = param.getString("new_password");
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("email", email);
			reqVo.requestDataMap.put("password",password);
			reqVo.requestDataMap.put("new_password", new_password);
			reqVo.requestUrl = NetConfig.USERS_MODIFY_PASSWORD_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				// Android's org.json getString coerces a numeric value to text, so both 200 and
				// "200" in the reply match the check below.
				String code = object.getString("result");
				if ("200".equals(code)) {
					flag = true;
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
