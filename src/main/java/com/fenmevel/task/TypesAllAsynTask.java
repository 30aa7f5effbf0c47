/*
 * Loads every category for the home screen. It posts a parameterless request to
 * NetConfig.TYPES_ALL_URL and parses the categories array of a "200" reply into CategoriesVo
 * objects.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.CategoriesVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页所有分类
 * 
 */
public class TypesAllAsynTask extends GenericTask{

	private static final String TAG = "TypesAllAsynTask";
	
	@Override
	protected Object _doInBackground(TaskParams... params) {
		
		RequestVo reqVo = new RequestVo();
		reqVo.requestUrl = NetConfig.TYPES_ALL_URL;
		// The post sits outside the try block, so only the JSON handling below is guarded by the
		// JSONException catch.
		String jsonData = NetUtil.post(reqVo);
		List<CategoriesVo> mCategoriesList = null;
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					String categoriesJson = object.getString("categories");
					if (!TextUtils.isEmpty(categoriesJson)) {
						mCategoriesList = JSON.parseArray(categoriesJson,CategoriesVo.class);
					}
					// A "200" reply with an empty categories field returns null here. That looks
					// the same to the caller as a failure.
					return mCategoriesList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
}
