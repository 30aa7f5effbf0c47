package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a user's followed users by POSTing user_id and page from the first
 * TaskParams, after a short pause. On a "200" result it returns the "users" array as a List of
 * UserVo. Any other outcome returns null.
 */
public class ShowAllFollowedAsynTask extends GenericTask {

    private static final String TAG = "ShowAllFollowersAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        try {
            // The background thread pauses 100 ms before the request. An interruption is caught
            // here, which clears the thread's interrupted status, and the request still runs.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // params is read only after the pause, so an empty array fails after the sleep rather than
        // before it.
        TaskParams param = params[0];
        try {
            String user_id = param.getString("user_id");
            String page = param.getString("page");

            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("user_id", user_id);
            reqVo.requestDataMap.put("page", page);
            reqVo.requestUrl = NetConfig.AT_FRIENDS_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                // Any other code has no else branch and falls to the final return null, like the
                // exception paths.
                if ("200".equals(code)) {
                    String usersJson = object.getString("users");
                    List<UserVo> usersList = JSON.parseArray(usersJson,
                            UserVo.class);

                    return usersList;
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
