/*
 * Ends the user's session on the server by posting a request that carries no parameters to the
 * end-session endpoint. It returns Boolean true only when the reply's "result" is "200". An empty
 * reply, any other code, or a JSON error gives false.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class EndSessionAsynTask extends GenericTask {

	private static final String TAG = "EndSessionAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {

			// No request data map is assigned here; only the URL is set before posting.
			RequestVo reqVo = new RequestVo();

			reqVo.requestUrl = NetConfig.END_SESSION_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
