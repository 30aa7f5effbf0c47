/*
 * Fetches the cover image record by posting an empty parameter map to the app covers URL. On "200"
 * the first AppcoversVo of the appcovers array is returned. Any other code is returned as its
 * text, so callers must tell the two apart by type.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.AppcoversVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封面图片
 * 
 */
public class CoverImgAsynTask extends GenericTask {

	private static final String TAG = "CoverImgAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		// No TaskParams are read, so the task can be run with none.
		try {

			RequestVo reqVo = new RequestVo();

			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestUrl = NetConfig.APPCOVERS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String usersJson = object.getString("appcovers");
					List<AppcoversVo> AppcoversList = JSON.parseArray(usersJson, AppcoversVo.class);
					if (AppcoversList != null && AppcoversList.size() > 0) {
						return AppcoversList.get(0);
					}
				}else{
					return code;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached on "200" with an empty array, on an empty body and on a caught
		// JSONException.
		return null;
	}

}
