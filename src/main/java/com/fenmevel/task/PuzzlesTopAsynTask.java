/*
 * Requests the top puzzles list with a parameterless POST. On a "200" result it returns the
 * "puzzles_tops" array as a List of PhotoTopGroupVo. Otherwise, or on a JSONException, it returns
 * null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.PhotoTopGroupVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzlesTopAsynTask extends GenericTask {

    private static final String TAG = "PuzzlesTopAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams params1 = params[0];
        try {

            RequestVo reqVo = new RequestVo();
            reqVo.requestUrl = NetConfig.PUZZLES_URL_TOP;
            String jsonData = NetUtil.post(reqVo);

            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                if ("200".equals(code)) {
                    // A "200" response without "puzzles_tops" throws JSONException, so the caller
                    // gets null, not an empty list.
                    String activeJson = object.getString("puzzles_tops");
                    List<PhotoTopGroupVo> phList = JSON.parseArray(activeJson,
                            PhotoTopGroupVo.class);
                    return phList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
