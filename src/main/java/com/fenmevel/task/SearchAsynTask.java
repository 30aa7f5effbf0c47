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
 * Runs a search by POSTing flag, user_name, column_name and page from the first TaskParams. On a
 * "200" result it returns the "users" array as a List of UserVo. Every other outcome returns null,
 * including an empty response, another code, an HttpException or a JSONException.
 */
public class SearchAsynTask extends GenericTask {

    private static final String TAG = "SearchAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        try {
            // All four values are read before the request is built, and each goes into the request
            // map as given.
            String flag = param.getString("flag");
            String user_name = param.getString("user_name");
            String column_name = param.getString("column_name");
            String page = param.getString("page");

            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("flag", flag);
            reqVo.requestDataMap.put("user_name", user_name);
            reqVo.requestDataMap.put("column_name", column_name);
            reqVo.requestDataMap.put("page", page);


            reqVo.requestUrl = NetConfig.SEARCH_URL;
            // The response is parsed with org.json for the code and with fastjson for the list. A
            // missing "users" key in a "200" response throws JSONException and yields null.
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                if ("200".equals(code)) {
                    String usersJson = object.getString("users");
                    List<UserVo> usersList = JSON.parseArray(usersJson,
                            UserVo.class);
                    return usersList;

                } else {
                    // A non-"200" code and a failed request both give null, so the caller cannot
                    // tell them apart from the result.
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
