/*
 * Posts a message and image URL for the item named by active_id to the leave-message URL, and
 * returns the stored entry. The reply's active_question field is parsed as an array of
 * ActiveQuestionsVo, and only its first element is kept.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专栏留言
 * 
 */
public class ActiveLeaveMessageAsynTask extends GenericTask {

	private static final String TAG = "ActiveLeaveMessage";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		// Stays null unless the reply code is "200" and the array has at least one entry. So null
		// covers an empty body, other codes, an empty array and caught exceptions.
		ActiveQuestionsVo mActive = null;
		try {

			String active_id = param.getString("active_id");
			String message = param.getString("message");
			String img_url = param.getString("img_url");
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("active_id", active_id);
			reqVo.requestDataMap.put("message", message);
			reqVo.requestDataMap.put("img_url", img_url);
			reqVo.requestUrl = NetConfig.ACTIVE_LEAVE_MESSAGE;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String activeJson = object.getString("active_question");
					// The field is read as an array even though one entry is used; for [{…},{…}]
					// only the first becomes the result.
					List<ActiveQuestionsVo> actives = JSON.parseArray(activeJson,ActiveQuestionsVo.class);
					if (actives != null && actives.size() > 0) {
						mActive = actives.get(0);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mActive;
	}

}
