/*
 * Holds one request: its URL, form parameters, response parser and Android context, all public
 * fields.
 */
package com.fenmevel.util;

import android.content.Context;

import com.fenmevel.parser.BaseParser;

import java.util.HashMap;

public class RequestVo {
	
	public String requestUrl;
	
	public HashMap<String, String> requestDataMap;

	public BaseParser<?> jsonParser;
	
	public Context context;

}
