/*
 * Unfollows a user off the main thread with a plain AsyncTask, taking the followed user's id as
 * the first execute argument. A statistics click is recorded, then the id is posted to the
 * destroy-friendships endpoint. The Itask callback frames the work: beforeTask() runs on the UI
 * thread before the request, and afterTask() receives the server's "state" string, or null on any
 * failure.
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

public class DestroyFriendshipsAsynTask extends
		AsyncTask<String, Void, String> {
	private static final String TAG = "DestroyFriendshipsAsynTask";

	private Context context;
	private Itask itask;  //用于表示接口回调

	public DestroyFriendshipsAsynTask(Context context, Itask itask) {
		this.context = context;
		this.itask = itask;
	}

	@Override
	protected String doInBackground(String... params) {
		//这里用于在后台执行取消关注的操作
		String followed_id = params[0];
		
		// The click is recorded before the request is sent, so it is counted even when the
		// unfollow itself fails.
		Utils.setStatisticsClick("user", "unfollowClick", followed_id);

		RequestVo reqVo = new RequestVo();
		reqVo.requestDataMap = new HashMap<String, String>();
		//设置关注的用户ID
		reqVo.requestDataMap.put("followed_id", followed_id);
		//设置目标地址
		reqVo.requestUrl = NetConfig.DESTROY_FRIENDSHIPS_URL;

		String jsonData = NetUtil.post(reqVo);

		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				// Only a "200" result yields the "state" value; other codes, an empty reply and
				// parse errors all fall through to null.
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

		/** 调用itask对象beforeTask()方法. */
		itask.beforeTask();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with either the state string or null, so afterTask must handle
		// both.
		itask.afterTask(result);

		super.onPostExecute(result);
	}
}
