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
 * Looks up followed users for the given username with one POST. On a "200" result it returns the
 * "users" array as a List of UserVo. Any other code, an empty response, an HttpException or a
 * JSONException falls through to null.
 */
public class SearchFollowedAsynTask extends GenericTask {

    private static final String TAG = "LoginAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams params1 = params[0];
        try {
            String username = params1.getString("username");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            // Only the username is sent; no paging parameter is added.
            reqVo.requestDataMap.put("username", username);
            reqVo.requestUrl = NetConfig.SEARCH_FOLLOWED_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                // A non-"200" code has no else branch and reaches the final return null, like the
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
