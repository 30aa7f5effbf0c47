/*
 * Adds an article to favorites by posting info_id and author_id to the create-favorites URL. The
 * result is a Boolean: true only when the reply's result is "200". An empty body, any other code,
 * or a caught HttpException or JSONException gives false.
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
 * 文章(新闻)收藏
 * 
 */
public class CreateFavoritesAsynTask extends GenericTask {

	private static final String TAG = "CreateFavoritesAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String info_id = param.getString("info_id");
			String author_id = param.getString("author_id");
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestDataMap.put("author_id", author_id);
			reqVo.requestUrl = NetConfig.CREATE_FAVORITES_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					// Autoboxed to Boolean.TRUE, since _doInBackground returns Object.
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
