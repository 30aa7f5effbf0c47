/*
 * Fetches the hot-word list with a request that carries only a URL. No data map is filled in. When
 * the reply's result is "200", its hotword array is parsed into HotwordVo objects; otherwise the
 * task returns null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.HotwordVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowHotwordsTask extends GenericTask {
	
	private static final String TAG = "ShowHotwordsTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {

			RequestVo reqVo = new RequestVo();
			reqVo.requestUrl = NetConfig.SHOW_HOTWORD_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String hotwordsJson = object.getString("hotword");
					// JSONException is the only exception caught here. A body that isn't JSON, or
					// one missing the result or hotword key, ends in the final null.
					return JSON.parseArray(hotwordsJson, HotwordVo.class);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


}
