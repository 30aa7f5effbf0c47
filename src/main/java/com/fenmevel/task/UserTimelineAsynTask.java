/*
 * Loads one page of a user's timeline filtered by type. The user_id, page and type parameters are
 * posted to NetConfig.USER_TIMELINE_URL. The infos array of a "200" reply is parsed into InfoVo
 * objects. All other outcomes return null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.InfoVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTimelineAsynTask extends GenericTask {

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String user_id = param.getString("user_id");
			String page = param.getString("page");
			// type is passed through unchanged as a string. This task does not limit which values
			// are sent.
			String type = param.getString("type");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("user_id", user_id);
			reqVo.requestDataMap.put("page", page);
			reqVo.requestDataMap.put("type", type);

			reqVo.requestUrl = NetConfig.USER_TIMELINE_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String infosJson = object.getString("infos");
					// Returned straight from the try, so the final null is reached only on an
					// empty body, a non-"200" code or a caught exception.
					return JSON.parseArray(infosJson,InfoVo.class);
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
