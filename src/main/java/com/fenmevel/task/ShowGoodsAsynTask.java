/*
 * Loads one page of goods for a user. The page and user_id parameters are posted to
 * NetConfig.GOODS_URL, and the infos array of a "200" reply is parsed into InfoVo objects. The
 * list starts as null and is only assigned on that success path, so every other outcome returns
 * null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.InfoVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowGoodsAsynTask extends GenericTask {
	
	private static final String TAG = "ShowGoodsAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		List<InfoVo> infoList = null;
		try {
			String page = param.getString("page");
			String user_id = param.getString("user_id");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("page", page);
			reqVo.requestDataMap.put("user_id", user_id);

			reqVo.requestUrl = NetConfig.GOODS_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String infoStr = object.getString("infos");
					// This is the only assignment of infoList, which is why the single return
					// below covers success and every failure case alike.
					infoList = JSON.parseArray(infoStr,InfoVo.class);
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoList;
	}


}
