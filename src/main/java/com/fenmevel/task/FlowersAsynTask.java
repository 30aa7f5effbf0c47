/*
 * Sends a score for one item by posting the "info_id" and "score" task parameters to the flowers
 * endpoint from a background task. It returns Boolean true if the reply's "result" is "200". Every
 * other path returns false, including an empty reply and a caught HTTP or JSON exception.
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

public class FlowersAsynTask extends GenericTask {
	private static final String TAG = "RankingsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String info_id = param.getString("info_id");
			String score = param.getString("score");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestDataMap.put("score", score);

			reqVo.requestUrl = NetConfig.FLOWERS_URL;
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
