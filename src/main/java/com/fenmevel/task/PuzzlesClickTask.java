/*
 * Reports an ad click by POSTing the ad_name and img_url from the first TaskParams to the click
 * endpoint. The response is parsed only to read its result code. The task returns null whenever it
 * finishes, whether the call succeeded or not.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzlesClickTask extends GenericTask {

    private static final String TAG = "PuzzlesClickTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        // Callers must pass at least one TaskParams; an empty array raises
        // ArrayIndexOutOfBoundsException, which is not caught here.
        TaskParams param = params[0];
        try {
            String ad_name = param.getString("ad_name");
            String img_url = param.getString("img_url");

            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("ad_name", ad_name);
            reqVo.requestDataMap.put("img_url", img_url);

            reqVo.requestUrl = NetConfig.PUZZLES_CLICK;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                // 结果码仅被读取，不影响返回值
                object.getString("result");
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
