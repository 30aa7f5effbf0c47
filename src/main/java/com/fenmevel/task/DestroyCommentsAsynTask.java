/*
 * Sends a request to delete one comment, identified by the "comment_id" task parameter, to the
 * destroy-comments endpoint from a background task. The reply is parsed only far enough to read
 * its "result" field and compare it with "200". Network and JSON failures are printed and
 * swallowed, and the method then reaches the same single return as every other path.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.model.QuestionsVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class DestroyCommentsAsynTask extends GenericTask {

	private static final String TAG = "DestroyCommentsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		List<QuestionsVo> questionsList = null;
		try {
			String comment_id = param.getString("comment_id");
			
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("comment_id", comment_id);
			
			reqVo.requestUrl = NetConfig.DESTROY_COMMENTS_URL;
			String jsonData = NetUtil.post(reqVo);
			// A null or empty reply skips parsing entirely, so no JSONObject is built from it.
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String  code = object.getString("result");
				if("200".equals(code)){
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
