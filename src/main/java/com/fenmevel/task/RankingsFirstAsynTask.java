/*
 * Loads the first rankings page with a POST that has no parameters and ignores the task params. On
 * a "200" result it returns the "columns" array as a List of ColumnVo. An empty columns string,
 * any other code, an empty response or a JSONException returns null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingsFirstAsynTask extends GenericTask {

    private static final String TAG = "StatusesRankingsAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        try {
            RequestVo reqVo = new RequestVo();
            reqVo.requestUrl = NetConfig.RANKINGS_FIRST_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                if ("200".equals(code)) {
                    // 获取专栏列表
                    String columnsJson = object.getString("columns");
                    List<ColumnVo> clmList = null;
                    // An empty string returns null without calling fastjson, so a null result can
                    // mean "no columns" as well as failure.
                    if (TextUtils.isEmpty(columnsJson)) {
                        return clmList;
                    }
                    // A "[]" payload is non-empty text and so gives an empty list rather than
                    // null.
                    clmList = JSON.parseArray(columnsJson, ColumnVo.class);
                    return clmList;
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
