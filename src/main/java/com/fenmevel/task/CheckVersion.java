/*
 * Asks the version endpoint whether a newer Android build exists for a given version number and
 * channel, and hands the answer to an Itask callback. onPreExecute calls beforeTask before the
 * request, and doInBackground fetches the reply with a GET and parses it. onPostExecute then
 * passes the resulting map, or null, to afterTask.
 */
package com.fenmevel.task;

import android.os.AsyncTask;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion extends AsyncTask<String, Void, Map<String, String>> {

	/**
	 * Reply code from the parse in doInBackground; the onPostExecute parameter of the same name is
	 * the map, not this field.
	 */
	private String result;
	private Itask itask;

	public CheckVersion(Itask itask) {
		this.itask = itask;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		itask.beforeTask();

	}

	@Override
	protected Map<String, String> doInBackground(String... params) {
		String number = params[0];
		String channelCode = params[1];
		// The two arguments are appended as given: number "12" and channel "c" produce VERSION_URL
		// + "?platform=android&number=12&channel=c".
		String requestUrl = NetConfig.VERSION_URL + "?platform=android"+ "&number=" + number + "&channel=" + channelCode;
		String jsonData = NetUtil.getJsonStr2Get(requestUrl);
		Map<String, String> map = null;
		if (jsonData != null) {
			JSONObject object;
			try {
				object = new JSONObject(jsonData);
				result = object.getString("result");
				// A map is built only when result is "200" and hasnew is "true"; any other reply
				// returns null. Note the stored key is "downloadUrl", not the JSON field name.
				if (result.equals("200") && object.getString("hasnew").equals("true")) {
					map = new HashMap<String, String>();
					String newversiontips = object.getString("newversiontips");
					String downloadurl = object.getString("downloadurl");
					map.put("newversiontips", newversiontips);
					map.put("downloadUrl", downloadurl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);
		itask.afterTask(result);
	}
}
