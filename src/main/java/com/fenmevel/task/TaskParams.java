/*
 * A string-keyed bag of task arguments backed by a HashMap. A repeated key replaces the earlier
 * value, and a missing key reads as null.
 */
package com.fenmevel.task;

import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * 任务参数：键值对，值可为 String、int、double。
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	/** 取字符串值；非字符串的值转为字符串，没有该键时返回 null */
	public String getString(String key) throws HttpException {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}
}
