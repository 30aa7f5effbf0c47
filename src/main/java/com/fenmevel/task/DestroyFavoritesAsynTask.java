/*
 * Asks the server to remove a favorite by posting the "info_id" and "author_id" task parameters to
 * the destroy-favorites endpoint in the background. The outcome is a Boolean: true only when the
 * reply's "result" field equals "200". Any other code, an empty reply, or a caught HTTP or JSON
 * exception gives false.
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

public class DestroyFavoritesAsynTask extends GenericTask {

	private static final String TAG = "DestroyFavoritesAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String info_id = param.getString("info_id");
			String author_id = param.getString("author_id");
			
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestDataMap.put("author_id", author_id);
			
			reqVo.requestUrl = NetConfig.DESTROY_FAVORITES_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				// A reply without a "result" field makes getString throw JSONException, which is
				// caught below and ends in false.
				String  code = object.getString("result");
				if("200".equals(code)){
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
