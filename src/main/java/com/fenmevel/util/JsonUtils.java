package com.fenmevel.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class JsonUtils {

	/** 把 Map（如第三方平台返回的好友列表）转成 JSON 文本 */
	public static String fromHashMap(HashMap<String, Object> map) {
		return JSON.toJSONString(map);
	}
}
