/*
 * Posts the "page" and "max" task parameters to the games info list endpoint on the background
 * thread and returns the raw reply body as a string, leaving all parsing to the caller.
 */
package com.fenmevel.task;

import android.text.TextUtils;
import android.util.Log;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;

public class MyInfTask extends GenericTask {
    /**
     * Set only when the reply is non-empty; otherwise it keeps its prior value, which is null for
     * a new task.
     */
    private String result;

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        try {
            String page = param.getString("page");
            String max = param.getString("max");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<>();
            reqVo.requestDataMap.put("page", page);
            reqVo.requestDataMap.put("max", max);
            reqVo.requestUrl = NetConfig.SERVER_URL + "/games/info_list";
            String jsonData = NetUtil.post(reqVo);
			Log.e("fdga", jsonData);
            if (!TextUtils.isEmpty(jsonData)) {
                result = jsonData;
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

}
