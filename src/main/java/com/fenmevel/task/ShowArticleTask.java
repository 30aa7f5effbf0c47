package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.PhotoTopGroupVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the InfoVo of each item in the list passed to the constructor, one POST per item in list
 * order. It returns a map from the item's index as a string ("0", "1", ...) to its InfoVo. An item
 * whose request fails or returns another code maps to null.
 */
public class ShowArticleTask extends GenericTask {

    private static final String TAG = "ShowArticleTask";

    /**
     * Holds the caller's list reference as given; changes the caller makes before the task runs
     * are seen here.
     */
    List<PhotoTopGroupVo> mPagingDataList;

    public ShowArticleTask(List<PhotoTopGroupVo> pagingDataList) {
        this.mPagingDataList = pagingDataList;
    }

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams params1 = params[0];
        // Created before the try so that a partly filled map can still be returned after an
        // exception.
        Map<String, Serializable> infoVoMap = new HashMap<String, Serializable>();
        try {
            // With a null list, nothing is requested and the empty map is returned by the final
            // statement.
            if (mPagingDataList != null) {
                for (int i = 0; i < mPagingDataList.size(); i++) {
                    RequestVo reqVo = new RequestVo();
                    reqVo.requestDataMap = new HashMap<String, String>();
                    // Each item's info_id is sent as the only parameter; items are requested one
                    // after another, never in parallel.
                    reqVo.requestDataMap.put("info_id", mPagingDataList.get(i)
                            .getInfo_id());
                    reqVo.requestUrl = NetConfig.SHOW_INFO_URL;
                    String jsonData = NetUtil.post(reqVo);
                    InfoVo info = null;
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONObject object = new JSONObject(jsonData);
                        String code = object.getString("result");

                        if ("200".equals(code)) {
                            String infoJson = object.getString("info");
                            info = (InfoVo) JSON.parseObject(infoJson,
                                    InfoVo.class);
                        }
                    }

                    // Every index gets an entry. For example, with three items where the second
                    // returns a non-"200" code, the map is {"0": info, "1": null, "2": info}.
                    // Putting an InfoVo into this map compiles only because InfoVo is
                    // Serializable.
                    infoVoMap.put(String.valueOf(i), info);
                }
                return infoVoMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoVoMap;
    }

}
