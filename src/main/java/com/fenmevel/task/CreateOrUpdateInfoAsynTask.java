/*
 * Saves an article by posting its id, title, content and image URL to the update-statuses URL, and
 * returns the saved article. When the reply's result is "200", the info field is parsed into an
 * InfoVo. An empty body, any other code, or a caught HttpException or JSONException returns null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.InfoVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**新建或修改
 * 
 */
public class CreateOrUpdateInfoAsynTask extends GenericTask {

	private static final String TAG = "CreateOrUpdateInfoAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			// 新闻id, 空则是创建
			String info_id = param.getString("info_id");
			// 新闻标题
			String title = param.getString("title");
			// 新闻内容
			String content = param.getString("content");
			// 上传好的新闻图片
			String img_url = param.getString("img_url");

			// The same request and URL serve both creating and updating; only the info_id value
			// differs between them.
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("info_id", info_id);
			reqVo.requestDataMap.put("title", title);
			reqVo.requestDataMap.put("content", content);
			reqVo.requestDataMap.put("img_url", img_url);
			reqVo.requestUrl = NetConfig.UPDATE_STATUSES_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String infoJson = object.getString("info");
					// fastjson fills the InfoVo from the info object by matching field names.
					InfoVo info = JSON.parseObject(infoJson, InfoVo.class);
					return info;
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
