/*
 * Turns server JSON into model objects: a Config built from a status/data envelope, and a list of
 * AdModel built from a "data" array. While it parses ads, it also prunes the image cache. An entry
 * whose cache date has passed is dropped from the result, and its cached image file under
 * ImageCache4AD is deleted, but only after a canonical-path check confirms the file sits inside
 * that directory. Missing required keys surface as exceptions rather than as partly filled
 * objects.
 */
package com.fenmevel.adplatformsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevel.adplatformsdk.model.AdModel;
import com.fenmevel.adplatformsdk.model.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br/>功能简述:广告Json解析的工具类
 */
public class ParserJsonUtils {

	/**
	 * 
	 * <br/>功能简述:解析后台返回的手机配置信息。
	 * <br/>参数说明: @param Json
	 * <br/>参数说明: @return
	 * <br/>参数说明: @throws JSONException
	 * <br/>返   回 值: Config
	 */
	public static Config parserConfigJson(Context context, String Json) throws JSONException {
		Config config = null;

		// Invalid JSON throws JSONException here, before any field is read.
		JSONObject Jobject = new JSONObject(Json);
		if (Jobject != null) {
			JSONObject statusObj=Jobject.getJSONObject("status");
			if(statusObj != null){
				String code = statusObj.getString("code");
				
				// Any code other than "0" leaves config null, so callers must handle a null result
				// as well as exceptions.
				if(code != null && "0".equals(code)){	//服务器返回0，则请求成功
					JSONObject jsonObject = Jobject.getJSONObject("data");
					if (jsonObject != null) {
						config = new Config();
						// getString throws when a key is absent, so the Config is either complete
						// or not returned at all.
						config.setAd_freq(jsonObject.getString("ad_freq"));
						config.setAd_vt(jsonObject.getString("ad_vt"));
						config.setApi_url(jsonObject.getString("api_url"));
						config.setTo_count(jsonObject.getString("to_count"));
						config.setTo_time(jsonObject.getString("to_time"));
						config.setTo_wait_time(jsonObject.getString("to_wait_time"));
					}
				}
			}
		}
		return config;
	}

	/**
	 * 
	 * <br/>功能简述:解析后台返回的广告信息。
	 * <br/>参数说明: @param AdJson
	 * <br/>参数说明: @return
	 * <br/>参数说明: @throws Exception
	 * <br/>返   回 值: List<AdModel>
	 */
	public static List<AdModel> parserADJson(Context context, String AdJson) throws Exception {

		// optJSONArray gives null when "data" is absent or not an array, and the loop then calls
		// length() on it, so such input ends in an exception instead of an empty list.
		JSONArray jsonArray = (new JSONObject(AdJson)).optJSONArray("data");
		List<AdModel> adModels = new ArrayList<AdModel>();
		AdModel adModel = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			adModel = new AdModel();

			JSONObject jsonObj = (JSONObject) jsonArray.optJSONObject(i);
			adModel.setAd_position(jsonObj.getString("ad_position"));
			adModel.setWidth(jsonObj.getString("width"));
			adModel.setHeight(jsonObj.getString("height"));
			adModel.setSsn_id(jsonObj.getString("ssn_id"));
			adModel.setTask_id(jsonObj.getString("task_id"));
			adModel.setAd_vt(jsonObj.getString("ad_vt"));
			adModel.setAd_id(jsonObj.getString("ad_id"));
			adModel.setAd_type(jsonObj.getString("ad_type"));
			adModel.setAd_url(jsonObj.getString("ad_url"));
			adModel.setAd_link(jsonObj.getString("ad_link"));
			JSONObject cacheObj = jsonObj.optJSONObject("cache");
			if(cacheObj != null){
				String cache_date =  cacheObj.getString("cache_date");
				if(!TextUtils.isEmpty(cache_date)){
					// Stretches a day-only date to the last second of that day, so the ad stays
					// cached through the whole day and the value matches the "yyyy-MM-dd HH:mm:ss"
					// format isTimeOutCurrent parses.
					cache_date += " 23:59:59";
					// isTimeOutCurrent also returns true for an unparseable date, so a malformed
					// cache_date drops the ad just as an expired one does.
					if(Utils.isTimeOutCurrent(cache_date)){			//缓存时间超时，删除图片 (不进行list列表缓存)
						String cacheDir = Utils.getDiskCacheDir(context, "ImageCache4AD").getAbsolutePath().concat( File.separator);
						// ad_id comes from the server, so it can hold path segments; isInsideDir
						// resolves them before anything is deleted.
						String imagePath = cacheDir.concat(jsonObj.getString("ad_id")).concat(".jpg");
						File imageFile = new File(imagePath);
						if(isInsideDir(imageFile, cacheDir) && imageFile.exists()){
							imageFile.delete();
						}
						// Skips the ad_jc fields and the add below, leaving the expired entry out
						// of the returned list.
						continue;
					}
					adModel.setCache_date(cache_date);
				}
			}
			
			// ad_jc must be present; optJSONObject returns null without it, and the getString call
			// then throws.
			adModel.setPt_id(jsonObj.optJSONObject("ad_jc").getString("pt_id"));
			adModel.setPt_click_url(jsonObj.optJSONObject("ad_jc").getString(
					"pt_click_url"));
			adModel.setPt_show_url(jsonObj.optJSONObject("ad_jc").getString(
					"pt_show_url"));
			adModels.add(adModel);
		}
		return adModels;
	}

	/**
	 * Resolves ".." and symbolic links through canonical paths, then compares prefixes.
	 */
	private static boolean isInsideDir(File file, String dir) throws IOException {
		String base = new File(dir).getCanonicalPath();
		// Without the trailing separator, a sibling such as ".../ImageCache4ADx/a.jpg" would also
		// match the prefix ".../ImageCache4AD".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	
}
