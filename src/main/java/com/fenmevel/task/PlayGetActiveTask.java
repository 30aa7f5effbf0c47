/*
 * Asks the server about one activity and turns the reply into a list of PlayActivitysVo records.
 * The background step posts the activity id to NetConfig.IS_JOINED. It parses the JSON reply, and
 * only when "result" is "200" does it hand the "active" array to getActivesList. The caller gets
 * the list back as the task result. An empty reply, a non-success code, a network error or a parse
 * error all give null instead, so callers must treat null as failure.
 */
package com.fenmevel.task;

import android.text.TextUtils;
import android.util.Log;

import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayGetActiveTask extends GenericTask {
    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        List<PlayActivitysVo> activesList = null;
        try {
            // The caller supplies the id under the key "id", but it is sent to the server under
            // the key "active_id".
            String active_id = param.getString("id");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("active_id", active_id);
            reqVo.requestUrl = NetConfig.IS_JOINED;
            String jsonData = NetUtil.post(reqVo);
            Log.i("safdlsd", jsonData);
            // A null or empty response skips parsing entirely, so the task returns null rather
            // than an empty list.
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");
                // The code is compared as text, so only a result that reads exactly "200" reaches
                // the parser; any other code leaves the result null.
                if ("200".equals(code)) {
                    // getJSONArray throws JSONException when "active" is missing or not an array,
                    // which is caught below and leaves the result null.
                    JSONArray activeJson = object.getJSONArray("active");
                    activesList = getActivesList(activeJson);
                }
            }
        } catch (HttpException e) {
            // Network and JSON failures are only printed, so a caller cannot tell them apart from
            // a non-success code: all of them return null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activesList;
    }

    /**
     * Builds one PlayActivitysVo per array element, in array order; an empty array yields an
     * empty, non-null list.
     */
    private List<PlayActivitysVo> getActivesList(JSONArray jsonArray) throws JSONException {
        List<PlayActivitysVo> list = new ArrayList<PlayActivitysVo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // A non-object element throws JSONException, which leaves the result null.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            PlayActivitysVo playActivitysVo = new PlayActivitysVo();
            // optString never throws for a missing key, so an absent text field becomes an empty
            // string and a partly filled record still parses.
            playActivitysVo.setId(jsonObject.optString("id"));
            playActivitysVo.setTitle(jsonObject.optString("title"));
            playActivitysVo.setContent(jsonObject.optString("content"));
            playActivitysVo.setImg_url(jsonObject.optString("img_url"));
            playActivitysVo.setActive_area(jsonObject.optString("active_area"));
            playActivitysVo.setActive_gift(jsonObject.optString("active_gift"));
            playActivitysVo.setGift_num(jsonObject.optString("gift_num"));
            playActivitysVo.setGift_value(jsonObject.optString("gift_value"));
            playActivitysVo.setStart_date(jsonObject.optString("start_date"));
            playActivitysVo.setEnd_date(jsonObject.optString("end_date"));
            playActivitysVo.setUser_id(jsonObject.optString("user_id"));
            playActivitysVo.setOrganizers_id(jsonObject.optString("organizers_id"));
            // The count and time fields are read with optInt, so a missing or non-numeric value
            // becomes 0 instead of failing the whole list.
            playActivitysVo.setJoin_number(jsonObject.optInt("join_number"));
            playActivitysVo.setShow_peoples_num(jsonObject.optString("show_peoples_num"));
            playActivitysVo.setActual_peoples_num(jsonObject.optString("actual_peoples_num"));
            playActivitysVo.setComment_count(jsonObject.optInt("comment_count"));
            playActivitysVo.setClick_count(jsonObject.optInt("click_count"));
            playActivitysVo.setTimestamp(jsonObject.optString("timestamp"));
            playActivitysVo.setTime_int(jsonObject.optInt("time_int"));
            playActivitysVo.setIs_join(jsonObject.optString("is_join"));
            list.add(playActivitysVo);
        }
        return list;
    }
}
