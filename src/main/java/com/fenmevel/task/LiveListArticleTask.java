/*
 * Fetches a list of articles for the live list, filtered and paged by up to five optional task
 * parameters. Each parameter goes into the request only when it is non-empty, so unset filters are
 * left out of the post rather than sent blank. On a "200" reply, the "infos" array is parsed with
 * fastjson into InfoVo objects and returned. Any other code, an empty reply or an exception
 * returns null.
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

public class LiveListArticleTask extends GenericTask {

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String max = param.getString("max");
			String page = param.getString("page");
			String key = param.getString("key");
			String folder_id = param.getString("folder_id");
			String label_id = param.getString("label_id");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();

			// For example, with only page "2" and key "abc" set, the map holds just those two
			// entries.
			if (!TextUtils.isEmpty(max)) {
				reqVo.requestDataMap.put("max", max);
			}
			if (!TextUtils.isEmpty(page)) {
				reqVo.requestDataMap.put("page", page);
			}
			if (!TextUtils.isEmpty(key)) {
				reqVo.requestDataMap.put("key", key);
			}
			if (!TextUtils.isEmpty(folder_id)) {
				reqVo.requestDataMap.put("folder_id", folder_id);
			}
			if (!TextUtils.isEmpty(label_id)) {
				reqVo.requestDataMap.put("label_id", label_id);
			}

			reqVo.requestUrl = NetConfig.LIVE_LIST_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				// Any code other than "200" falls through to the same null as a network or parse
				// failure.
				if ("200".equals(code)) {
					String infosJson = object.getString("infos");
					return JSON.parseArray(infosJson, InfoVo.class);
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
