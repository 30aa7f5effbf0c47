package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of questions for an activity by POSTing active_id, page and max from the first
 * TaskParams. On a "200" result it returns the "active_questions" list, or null when that field is
 * an empty string. On any other code, an empty response or a caught exception, the final return
 * gives null.
 */
public class ShowActiveCommentsAsynTask extends GenericTask {

    private static final String TAG = "ShowActiveCommentsAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        // Starts as null and is only set inside the "200" branch, so both returns give null unless
        // parsing ran.
        List<ActiveQuestionsVo> activesQuestionList = null;
        try {
            String active_id = param.getString("active_id");
            String page = param.getString("page");
            String max = param.getString("max");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("active_id", active_id);
            reqVo.requestDataMap.put("page", page);
            reqVo.requestDataMap.put("max", max);
            // The request goes to the message endpoint while the response is read as activity
            // questions.
            reqVo.requestUrl = NetConfig.SHOW_MESSAGE_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                if ("200".equals(code)) {
                    String activeJson = object.getString("active_questions");
                    // An empty "active_questions" string skips parsing and returns null from the
                    // success branch, so an empty page looks the same as a failure.
                    if (!TextUtils.isEmpty(activeJson)) {
                        activesQuestionList = JSON.parseArray(activeJson,
                                ActiveQuestionsVo.class);
                    }
                    return activesQuestionList;
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activesQuestionList;
    }

}
