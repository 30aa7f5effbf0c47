/*
 * Sends the user's feedback text, taken from the "advice" task parameter, to the user-advice
 * endpoint in the background. The outcome is a Boolean: true when the reply's "result" is "200".
 * It is false for an empty reply, another code, or an HTTP or JSON exception, and those exceptions
 * are only printed.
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

public class FeedBackAsynTask extends GenericTask {
	private static final String TAG = "FeedBackAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String advice = param.getString("advice");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("advice", advice);

			reqVo.requestUrl = NetConfig.USERS_ADVICE_URL;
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
