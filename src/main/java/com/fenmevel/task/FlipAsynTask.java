/*
 * Loads one page of flip items and their templates for the range given by the "start" and "end"
 * task parameters. After a "200" reply, the "infos" and "template" arrays are parsed with fastjson
 * and returned together in a map under those same two keys. Any other code, an empty reply or an
 * exception returns null. The two lists and the map are also kept in fields, and each successful
 * run overwrites them.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.FlipVo;
import com.fenmevel.model.Template;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class FlipAsynTask extends GenericTask {

	private static final String TAG = "FlipAsynTask";
	/**
	 * These hold the lists parsed by the most recent successful run and are replaced on each one.
	 */
	List<FlipVo> flipList = null;
	List<Template> templates = null;
	private Map<String, Object> map;

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			String start = param.getString("start");
			String end = param.getString("end");
			String last_info_id = param.getString("last_info_id");

			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();

			reqVo.requestDataMap.put("start", start);
			reqVo.requestDataMap.put("end", end);
			// "last_info_id" is sent only for later pages. When start is "0" it is left out; when
			// start is, say, "20", it is added only if non-empty.
			if (!"0".equals(start)) {
				if (!TextUtils.isEmpty(last_info_id)) {
					reqVo.requestDataMap.put("last_info_id", last_info_id);
				}
			}

			reqVo.requestUrl = NetConfig.FLIP_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					map = new HashMap<String, Object>();
					String flipJson = object.getString("infos");
					flipList = JSON.parseArray(flipJson, FlipVo.class);
					map.put("infos", flipList);

					// If "template" is absent, getString throws and the whole run returns null,
					// even though "infos" was already parsed.
					String templateJson = object.getString("template");
					templates = JSON.parseArray(templateJson, Template.class);
					map.put("template", templates);

					return map;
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
