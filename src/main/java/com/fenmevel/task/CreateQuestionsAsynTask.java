/*
 * Asks a question of another user. The asked user's id, the asker's id, the message and an image
 * URL are posted to the create-questions URL. On a "200" reply the question field is parsed as an
 * array of QuestionsVo, and its first element is returned.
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

/**
 * 问答 提问问题
 * 
 */
public class CreateQuestionsAsynTask extends GenericTask {

	private static final String TAG = "CreateQuestionsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		// Remains null for an empty body, a code other than "200", an empty or null array, or a
		// caught exception.
		QuestionsVo mQuestionsVo = null;
		try {
			// 被提问人id
			String shop_user_id = param.getString("shop_user_id");
			// 提问人id
			String user_id = param.getString("user_id");
			// 提问信息
			String message = param.getString("message");
			// 上传的图片
			String img_url = param.getString("img_url");
			
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("shop_user_id", shop_user_id);
			reqVo.requestDataMap.put("user_id", user_id);
			reqVo.requestDataMap.put("message", message);
			reqVo.requestDataMap.put("img_url", img_url);
			reqVo.requestUrl = NetConfig.CREATE_QUESTIONS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String questionJson = object.getString("question");
					// The field is read as an array; with [{a},{b}] only the first question is
					// kept and the rest are dropped.
					List<QuestionsVo> questions=JSON.parseArray(questionJson, QuestionsVo.class);
					if(questions!=null&&questions.size()>0){
						mQuestionsVo=questions.get(0);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mQuestionsVo;
	}

}
