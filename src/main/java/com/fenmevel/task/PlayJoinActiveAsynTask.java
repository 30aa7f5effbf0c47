/*
 * Asks the server to join an activity and reports the outcome as a Boolean task result. It posts
 * the "active_id" parameter to NetConfig.PLAY_JOIN_ACTIVE_URL and returns true only when the
 * reply's "result" is "200".
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.util.LogUtil;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayJoinActiveAsynTask extends GenericTask {
    private static final String TAG = "JoinActiveAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        try {
            // This task reads the id under "active_id", not "id" as the activity lookup does.
            String active_id = param.getString("active_id");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("active_id", active_id);
            reqVo.requestUrl = NetConfig.PLAY_JOIN_ACTIVE_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                // Only a non-empty reply is logged; an empty one falls straight through to false.
                LogUtil.i(TAG, jsonData);
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");
                if ("200".equals(code)) {
                    return true;
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty reply, a non-"200" code, and a network or JSON error all end here as false.
        return false;
    }
}
