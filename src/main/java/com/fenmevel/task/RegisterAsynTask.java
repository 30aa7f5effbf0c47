package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account by POSTing username, password and email from the first TaskParams. The
 * result type depends on the outcome: a UserVo parsed from "users" on "200", the raw result code
 * String for any other code, and null for an empty response or a caught exception. Callers
 * therefore have to check the returned object's type.
 */
public class RegisterAsynTask extends GenericTask {

    private static final String TAG = "RegisterAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        try {
            String username = param.getString("username");
            String password = param.getString("password");
            String email = param.getString("email");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("username", username);
            reqVo.requestDataMap.put("password", password);
            reqVo.requestDataMap.put("email", email);
            reqVo.requestUrl = NetConfig.REGISTER_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                // A "200" response without a "users" key throws JSONException and ends in null,
                // not in a code string.
                if ("200".equals(code)) {
                    String usersJson = object.getString("users");
                    UserVo usersVo = (UserVo) JSON.parseObject(usersJson,
                            UserVo.class);
                    return usersVo;

                } else {
                    // The code string itself is returned; for example a result of "201" comes back
                    // as the String "201", which callers can tell apart from a UserVo by its type.
                    return code;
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
