/*
 * Loads sharing content from the shared-info endpoint with a plain AsyncTask and reports it
 * through an Itask callback. beforeTask() runs first on the UI thread, and the post carries only
 * the URL. afterTask() then gets the parsed SharedInfoVo, or null when the reply is empty, is not
 * "200", has an empty "shareinfo" field, or fails to parse.
 */
package com.fenmevel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.SharedInfoVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSharedInfoAsyn extends AsyncTask<String, Void, SharedInfoVo> {

    private Itask itask;
    private Context context;

    public GetSharedInfoAsyn(Context context, Itask itask) {
        this.context = context;
        this.itask = itask;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        itask.beforeTask();


    }

    @Override
    protected SharedInfoVo doInBackground(String... strings) {

        RequestVo reqVo = new RequestVo();
        reqVo.requestUrl = NetConfig.GET_SHARED_INFO_URL;
        String jsonData = NetUtil.post(reqVo);
        SharedInfoVo mSharedInfoVo = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject object = new JSONObject(jsonData);
                // A reply without a "result" field throws JSONException, which is caught below and
                // leaves the result null.
                if (object.getString("result").equals("200")) {
                    String shareinfo = object.getString("shareinfo");


                    // An empty "shareinfo" string is not parsed, so the callback receives null
                    // rather than an empty object.
                    if (!TextUtils.isEmpty(shareinfo)) {
                        mSharedInfoVo = JSON.parseObject(shareinfo, SharedInfoVo.class);


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mSharedInfoVo;

    }

    @Override
    protected void onPostExecute(SharedInfoVo result) {
        super.onPostExecute(result);
        // Runs on the UI thread after the superclass call; implementers of afterTask must accept
        // null.
        itask.afterTask(result);
    }
}
