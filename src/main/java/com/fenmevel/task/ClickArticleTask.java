/*
 * Fetches article details for ids given to the constructor and returns them numbered in reply
 * order. The ids are serialized to a JSON array with fastjson and posted as info_ids. On a "200"
 * reply the infos array becomes a List of InfoVo.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevel.model.InfoVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

public class ClickArticleTask extends GenericTask {

	private static final String TAG = "ShowArticleTask";

	private String[] infosArray;

	public ClickArticleTask(String[] infosArray) {
		this.infosArray = infosArray;
	}

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams params1 = params[0];
		try {
			// With a null id array no request is made and null is returned.
			if (infosArray != null) {
				RequestVo reqVo = new RequestVo();
				reqVo.requestDataMap = new HashMap<String, String>();
				String array2json = JSONObject.toJSONString(infosArray);
				reqVo.requestDataMap.put("info_ids", array2json);
				reqVo.requestUrl = NetConfig.SHOW_INFOS_URL;
				String jsonData = NetUtil.post(reqVo);

				if (!TextUtils.isEmpty(jsonData)) {
					org.json.JSONObject object = new org.json.JSONObject(jsonData);
					String code = object.getString("result");
					if ("200".equals(code)) {
						String infoJson = object.getString("infos");
						List<InfoVo> list = JSON
								.parseArray(infoJson, InfoVo.class);
						// Indexes are 1-based text: i = 0 gives (0 + 1) + "" = "1", and the third
						// item gets "3".
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIndex(i + 1 + "");
						}
						return list;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
