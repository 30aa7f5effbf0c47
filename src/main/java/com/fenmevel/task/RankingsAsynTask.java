package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of ColumnVo entries by POSTing the page and flag from the first TaskParams. On
 * a "200" result it returns the parsed "columns" list. An empty columns string, a non-"200" code,
 * an empty response, an HttpException or a JSONException each yield null.
 */
public class RankingsAsynTask extends GenericTask {

    private static final String TAG = "RankingsAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        try {
            // Both values are sent as strings exactly as stored in the params, with no check that
            // page is numeric.
            String page = param.getString("page");
            String flag = param.getString("flag");

            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("page", page);
            reqVo.requestDataMap.put("flag", flag);
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");
                if ("200".equals(code)) {
                    // 获取专栏列表
                    String columnsJson = object.getString("columns");
                    List<ColumnVo> clmList = null;
                    // An empty columns string returns null straight away instead of being passed
                    // to fastjson, so callers see null both here and on failure.
                    if (TextUtils.isEmpty(columnsJson)) {
                        return clmList;
                    }
                    // Reached only with non-empty text; a JSON "[]" here gives an empty list, not
                    // null.
                    clmList = JSON.parseArray(columnsJson, ColumnVo.class);
                    return clmList;
                } else {
                    return null;
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
