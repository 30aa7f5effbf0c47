/*
 * Fetches one page of comments for an item in the background. The info_id and page parameters are
 * posted to NetConfig.SHOW_COMMENTS_URL, and the comments field of the JSON reply is parsed into a
 * list of CommentVo. The list is returned only when result is "200" and comments is non-empty. An
 * empty body, any other result code or a caught exception all leave the list null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.CommentVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCommentsAsynTask extends GenericTask {

	private static final String TAG = "ShowCommentsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		List<CommentVo> commentsList = null;
		try {
			String info_id = param.getString("info_id");
			String page = param.getString("page");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestDataMap.put("page", page);

			reqVo.requestUrl = NetConfig.SHOW_COMMENTS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String commentsJson = object.getString("comments");
					if (!TextUtils.isEmpty(commentsJson)) {
						// The emptiness check above means a "200" reply with an empty comments
						// string still returns null, not an empty list.
						commentsList = JSON.parseArray(commentsJson,CommentVo.class);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentsList;
	}


}
