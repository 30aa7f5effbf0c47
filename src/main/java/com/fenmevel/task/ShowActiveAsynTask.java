package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of activities by POSTing page and max from the first TaskParams. On a "200"
 * result it returns the "active" array parsed as a List of ActivesVo. Every other path returns
 * activesList, which is still null there.
 */
public class ShowActiveAsynTask extends GenericTask {

    private static final String TAG = "ShowActiveAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        // Declared outside the try so the final return can use it. It is only assigned just before
        // the success return, so that final return always gives null.
        List<ActivesVo> activesList = null;
        try {
            String page = param.getString("page");
            String max = param.getString("max");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("page", page);
            reqVo.requestDataMap.put("max", max);


            reqVo.requestUrl = NetConfig.SHOW_ACTIVE_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                if ("200".equals(code)) {
                    // 活动列表
                    String activeJson = object.getString("active");
                    // fastjson parses the "active" text directly, without the empty-string check
                    // that some sibling tasks make.
                    activesList = JSON.parseArray(activeJson,
                            ActivesVo.class);
                    return activesList;
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on an empty response, a non-"200" code or a caught exception, in each case
        // returning null.
        return activesList;
    }

}
