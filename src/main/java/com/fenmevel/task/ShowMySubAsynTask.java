/*
 * Loads one page of the subscription timeline. Only page is posted to
 * NetConfig.MYSUB_TIMELINE_URL. The infos array of a "200" reply is parsed into InfoVo objects and
 * returned. Any other code, an empty body or a caught exception returns null.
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

public class ShowMySubAsynTask extends GenericTask {
	
	private static final String TAG = "ShowMySubAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String page = param.getString("page");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			// Page is the sole field in the request. Nothing in this task chooses whose timeline
			// is returned.
			reqVo.requestDataMap.put("page", page);

			reqVo.requestUrl = NetConfig.MYSUB_TIMELINE_URL;
			String jsonData = NetUtil.post(reqVo);

			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String infosJson = object.getString("infos");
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
