/*
 * Sends profile edits: name, bio, sex, phone and born_date are posted to
 * NetConfig.UPDATE_PROFILE_URL. A "200" reply returns the updated user parsed from the user field
 * as a UserVo. A "20003" reply returns that code string itself. Anything else, or a caught
 * exception, returns null, so callers must check the result's type.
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

public class UpdateProfileAsynTask extends GenericTask {
	
	private static final String TAG = "UpdateProfileAsynTask";
	
	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String name = param.getString("name");
			String bio = param.getString("bio");
			String sex = param.getString("sex");
			String phone = param.getString("phone");
			String born_date = param.getString("born_date");
			
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("name", name);
			reqVo.requestDataMap.put("bio", bio);
			reqVo.requestDataMap.put("sex", sex);
			reqVo.requestDataMap.put("phone", phone);
			// All five fields are copied from the parameters and sent together on every call. A
			// partial update still posts each key.
			reqVo.requestDataMap.put("born_date", born_date);
			
			reqVo.requestUrl = NetConfig.UPDATE_PROFILE_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String userJson = object.getString("user");
					return JSON.parseObject(userJson,UserVo.class);
				}else if("20003".equals(code)){
					// Returns the String "20003" instead of a UserVo. A caller can tell this
					// outcome apart with an instanceof check.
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
