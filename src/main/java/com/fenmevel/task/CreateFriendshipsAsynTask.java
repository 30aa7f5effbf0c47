/*
 * Follows a user by sending the id passed as the first execute argument. The id is logged as a
 * follow click and posted to the create-friendships URL, and the reply's state field goes to the
 * Itask callback. beforeTask runs in onPreExecute before the request, and afterTask runs in
 * onPostExecute with the state. afterTask gets null when the body is empty, the code is not "200"
 * or the JSON cannot be read.
 */
package com.fenmevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFriendshipsAsynTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "CreateFriendshipsAsynTask";

	private Context context;
	private Itask itask;

	public CreateFriendshipsAsynTask(Context context, Itask itask) {
		this.context = context;
		this.itask = itask;
	}

	@Override
	protected String doInBackground(String... params) {
		String followed_id = params[0];
		// The click is recorded before the request, so it is counted even when the follow request
		// does not succeed.
		Utils.setStatisticsClick("user", "followClick", followed_id);
		RequestVo reqVo = new RequestVo();
		reqVo.requestDataMap = new HashMap<String, String>();
		reqVo.requestDataMap.put("followed_id", followed_id);
		reqVo.requestUrl = NetConfig.CREATE_FRIENDSHIPS_URL;
		String jsonData = NetUtil.post(reqVo);
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String state = object.getString("state");
					return state;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		itask.beforeTask();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		itask.afterTask(result);
		super.onPostExecute(result);
	}
}
