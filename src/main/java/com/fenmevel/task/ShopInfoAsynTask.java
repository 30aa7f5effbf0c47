package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ShopInfoVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for shop information for a user and a position by POSTing user_id, lon and lat from the
 * first TaskParams. On a "200" result it returns the "shops" array as a List of ShopInfoVo, or
 * null when that field is an empty string. Any other code, an empty response or a caught exception
 * also yields null.
 */
public class ShopInfoAsynTask extends GenericTask {
    private static final String TAG = "ShopInfoAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        try {
            String user_id = param.getString("user_id");
            // Longitude and latitude travel as strings exactly as given; no numeric parsing or
            // range check happens here.
            String lon = param.getString("lon");
            String lat = param.getString("lat");
            
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("user_id", user_id);
            reqVo.requestDataMap.put("lon", lon);
            reqVo.requestDataMap.put("lat", lat);
            reqVo.requestUrl = NetConfig.GET_SHOP_INFO_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");

                if ("200".equals(code)) {
                    List<ShopInfoVo> shopInfoList = null;
                    String shipInfoJson = object.getString("shops");
                    // An empty "shops" value returns null before fastjson is called, so null can
                    // mean "no shops" as well as failure.
                    if (TextUtils.isEmpty(shipInfoJson)) {
                        return shopInfoList;
                    }
                    // A "[]" payload is non-empty text and so gives an empty list rather than
                    // null.
                    shopInfoList = JSON.parseArray(shipInfoJson,
                            ShopInfoVo.class);
                    return shopInfoList;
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
