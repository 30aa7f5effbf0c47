/*
 * Loads one page of questions for a shop. The shop_user_id, page and max parameters are posted to
 * NetConfig.SHOW_QUESTIONS_URL. The question field of a "200" reply is parsed into QuestionsVo
 * objects. The list stays null on an empty body, another code, an empty question field or a caught
 * exception.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.QuestionsVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowQuestionsAsynTask extends GenericTask {
	
	private static final String TAG = "ShowQuestionsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		List<QuestionsVo> questionsList = null;
		try {
			String shop_user_id = param.getString("shop_user_id");
			String page = param.getString("page");
			// max is forwarded exactly as given, as a string. No range or number check is made
			// here.
			String max = param.getString("max");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("shop_user_id", shop_user_id);
			reqVo.requestDataMap.put("page", page);
			reqVo.requestDataMap.put("max", max);

			reqVo.requestUrl = NetConfig.SHOW_QUESTIONS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String questionJson = object.getString("question");
					// A "200" reply whose question field is an empty string still returns null
					// rather than an empty list.
					if (!TextUtils.isEmpty(questionJson)) {
						questionsList = JSON.parseArray(questionJson,QuestionsVo.class);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return questionsList;
	}


}
