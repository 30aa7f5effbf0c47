/*
 * Loads one page of the columns within a category. The type_id and page parameters are posted to
 * NetConfig.TYPES_SHOW_URL. The columns array of a "200" reply is parsed into ColumnVo objects. An
 * empty body, another code, an empty columns field or a caught exception all yield null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某分类下的栏目
 * 
 */
public class TypesShowAsynTask extends GenericTask{

	private static final String TAG = "TypesShowAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			
			String type_id = param.getString("type_id");
			String page = param.getString("page");
			
			RequestVo reqVo = new RequestVo();
			// The URL and the data map are both just fields set on the request object, so their
			// order does not matter. Both only need to be set before the post.
			reqVo.requestUrl = NetConfig.TYPES_SHOW_URL;
			reqVo.requestDataMap = new HashMap<String,String>();
			reqVo.requestDataMap.put("type_id",type_id);
			reqVo.requestDataMap.put("page",page);
			
			
			String jsonData = NetUtil.post(reqVo);
			List<ColumnVo> mColumnList = null;
			if (!TextUtils.isEmpty(jsonData)) {
					JSONObject object = new JSONObject(jsonData);
					String code = object.getString("result");
					if ("200".equals(code)) {
						String columnsJson = object.getString("columns");
						if (!TextUtils.isEmpty(columnsJson)) {
							mColumnList = JSON.parseArray(columnsJson,ColumnVo.class);
						}
						// Returned even when columns was empty, in which case mColumnList is still
						// null.
						return mColumnList;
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
