/*
 * Deletes an article by posting its info_id to the delete-article URL. Returns Boolean true only
 * when the reply's result is "200". An empty body, other codes, and a caught HttpException or
 * JSONException all give false.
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

/**
 * 新闻删除
 * 
 */
public class DeleteArticleAsynTask extends GenericTask {

	private static final String TAG = "DeleteArticleAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		// Only the first TaskParams is read, and info_id is the one value taken from it.
		TaskParams params1 = params[0];
		try {
			String info_id = params1.getString("info_id");
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestUrl = NetConfig.DELETE_ARTICLE_URL;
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
