/*
 * Base for parsers that turn a JSON string into a T, plus a shared check of the response code.
 */
package com.fenmevel.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * baseParser.
 * 
 * 
 */
public abstract class BaseParser<T> {
	/**
	 * parse.
	 * 
	 * @param jsonString
	 *            jsonString
	 * @return vo
	 * @throws JSONException
	 *             JSONException
	 */
	public abstract T parseJSON(String jsonString) throws JSONException;

	/**
	 * Returns "200" only for code "200"; null input or any other code gives null, and a missing
	 * code key makes getString throw JSONException.
	 */
	public String checkResponse(String jsonString) throws JSONException {
		String errorCode = null;
		if (jsonString == null) {
			errorCode = null;
		} else {
			JSONObject jsonObject = new JSONObject(jsonString);
			errorCode = jsonObject.getString("code");
			if (errorCode == null || !errorCode.equals("200")) {
				errorCode = null;
			}
		}
		return errorCode;
	}

}
