/*
 * Checks a set of account ids. The uids parameter is posted to NetConfig.VERIFY_WEIBO_ACCOUNT_URL,
 * and on a "200" reply the uids field of the response is returned as a raw string. An empty body,
 * another code or a caught exception gives null.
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

public class VerifyWeiboAccountAsynTask extends GenericTask {

	private static final String TAG = "VerifyWeiboAccountAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String uids = param.getString("uids");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("uids", uids);

			reqVo.requestUrl = NetConfig.VERIFY_WEIBO_ACCOUNT_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					// The value is not parsed into objects. The caller receives the field exactly
					// as getString reads it.
					return object.getString("uids");
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
