/*
 * Shared constants for the ad SDK: fixed request parameter values, ad group IDs, cache file names
 * and preference keys. Several fields are computed once when the class loads, from the device or
 * from system properties, and keep those values for the life of the process. mCookie is the one
 * mutable field, and Utils.getJsonStr2Get reads it.
 */
package com.fenmevel.adplatformsdk.utils;

import android.os.Build;
import android.util.Base64;

import org.apache.http.cookie.Cookie;

public class Constans {
	public static final String ANDROID_AD_TYPE = "1";	//android 广告类型
	/**
	 * Height-to-width ratio used by Utils.getCustomWidthImgUrl when isLimitHeight is set: a 640
	 * width gives a height of (int)(640 * 1.31) = 838.
	 */
	public static final float MAGAZINE_LENGTH_WIDTH_RATIO = 1.31f;
	/**
	 * NO_WRAP keeps the Base64 text on one line, so it can be appended directly to the query
	 * string built in Utils.getCommonlyParam.
	 */
	public static final String MOBILE_TYPE = Base64.encodeToString("android phone".getBytes(), Base64.NO_WRAP);
	public static final String USER_AGENT = Base64.encodeToString(Build.MODEL
			.getBytes(), Base64.NO_WRAP).replaceAll(" ", "");
	public static final String INTERFACE_VERSION = "1.0.0";
	public static final String SDK_VERSION = "1.0.0";
	public static final String SDK_TYPE = "2";
	
	public static final boolean DEVELOPMENT_MODE =false;
	
	/**
	 * 开机界面广告栏缓存文件名
	 */
	public static final String LOADING_JSON_FILENAME = "loading_json_filename";
	/**
	 * 启动广告栏广告组ID
	 */
	public static  final String LOADING_AD_GROUP = "30";
	/**
	 * 主页面广告栏广告组ID
	 */
	public static final String MAIN_AD_GROUP = "32";
	/**
	 * 主页面广告栏缓存文件名
	 */
	public static final String MAIN_JSON_FILENAME = "main_json_filename";
	/**
	 * 上次展示广告时间戳
	 */
	public static final String SP_RECENTLY_TIME = "sp_recently_time";
	public static final String EVENT_SDK_ADCLICK = "sdk_adClick";
	public static final String SP_ADSDK = "sp_adsdk";
	public static final String PAGE_PRIOR = "prior";
	/**
	 * When non-null, Utils.getJsonStr2Get puts this cookie in a fresh cookie store on every
	 * request.
	 */
	public static Cookie mCookie = null;
	/**
	 * Taken once at class initialization, so it holds the load time rather than the current time.
	 */
	public static final Long CURRENT_TIME = System.currentTimeMillis();
	
	/**
	 * Setting the system property before this class loads replaces the default base URL.
	 */
	public static final String AD_BASE_URL = System.getProperty("fenmevel.ad_base_url", "http://api.adserver.example/m/");
	public static final String CONFIG_JSON_FILENAME = "config_json_fn";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, boxed as a Long.
	 */
	public static final Long TIME_24_HOURS_MILLIS = 1000*60*60*24L;
}
