/*
 * Joins the current user to an active by posting the "active_id" task parameter to the join-active
 * endpoint in the background. It returns Boolean true only for a "200" result in the reply. An
 * empty reply, another code, or a caught HTTP or JSON exception all return false.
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

public class JoinActiveAsynTask extends GenericTask {

	private static final String TAG = "JoinActiveAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String active_id = param.getString("active_id");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("active_id", active_id);

			reqVo.requestUrl = NetConfig.JOIN_ACTIVE_URL;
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
