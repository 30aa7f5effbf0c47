/*
 * Posts a comment on an article and returns the comment as the reply gives it back. Five values
 * from the first TaskParams, including a target user's id and name, are sent to the
 * create-comments URL under their own keys. comment stays null unless the reply's result is "200"
 * and its comment field is non-empty; that field is then parsed into a CommentVo.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.CommentVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章(新闻)评论
 * 
 */
public class CreateCommentsAsynTask extends GenericTask {

	private static final String TAG = "CreateCommentsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		CommentVo comment = null;
		try {
			String info_id = param.getString("info_id");
			String user_id = param.getString("user_id");
			String content = param.getString("content");
			String to_user_id = param.getString("to_user_id");
			String to_user_name = param.getString("to_user_name");
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestDataMap.put("user_id", user_id);
			reqVo.requestDataMap.put("content", content);
			reqVo.requestDataMap.put("to_user_id", to_user_id);
			reqVo.requestDataMap.put("to_user_name", to_user_name);
			reqVo.requestUrl = NetConfig.CREATE_COMMENTS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String commentJson = object.getString("comment");
					// An empty comment field leaves comment null rather than handing fastjson an
					// empty string.
					if (!TextUtils.isEmpty(commentJson)) {
						comment = JSON.parseObject(commentJson, CommentVo.class);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Caught exceptions also fall through to this return, giving null.
		return comment;
	}

}
