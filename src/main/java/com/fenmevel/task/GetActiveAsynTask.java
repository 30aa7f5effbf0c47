/*
 * Fetches an active by the "active_id" task parameter from the get-active endpoint. On a "200"
 * reply, the "active" field is parsed with fastjson as an array of ActivesVo, so the result is a
 * list even though only one id is sent. Any other code, an empty reply or an exception leaves the
 * returned list null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActiveAsynTask extends GenericTask {

	private static final String TAG = "GetActiveAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		// Stays null unless a "200" reply is parsed, so null is the only failure signal callers
		// get.
		List<ActivesVo> activesList = null;
		try {
			String active_id = param.getString("active_id");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("active_id", active_id);

			reqVo.requestUrl = NetConfig.GET_ACTIVE_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String activeJson = object.getString("active");
					activesList = JSON.parseArray(activeJson,
							ActivesVo.class);
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activesList;
	}
}
