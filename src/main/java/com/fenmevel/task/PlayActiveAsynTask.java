/*
 * Loads one page of activities: _doInBackground posts "page" and "max" to the activity list
 * endpoint, accepts the JSON reply only when its "result" is "200", and hands the "list" array to
 * getActivesList, which maps each object to a PlayActivitysVo. The task returns null for a network
 * error, an empty body, malformed JSON or another result code. Otherwise it returns a list that
 * may be empty, so callers can tell a failed load from an empty page.
 */
package com.fenmevel.task;

import android.text.TextUtils;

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

public class PlayActiveAsynTask extends GenericTask {

    public PlayActiveAsynTask(boolean isjoin) {
    }

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        // Remains null on every failure path; only a parsed 200 reply replaces it.
        List<PlayActivitysVo> activesList = null;
        try {
            String page = param.getString("page");
            String max = param.getString("max");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<>();
            reqVo.requestDataMap.put("page", page);
            reqVo.requestDataMap.put("max", max);
            reqVo.requestUrl = NetConfig.SERVER_URL + "/games/active_list";

            String jsonData = NetUtil.post(reqVo);

            // TextUtils.isEmpty covers both null and "", so either one skips parsing and keeps the
            // null result without a JSONException.
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                // getString throws when "result" is absent, and it turns a numeric 200 into the
                // string "200", so the check accepts the code as a number or a string.
                String code = object.getString("result");
                if ("200".equals(code)) {
                    JSONArray jsonArray = object.getJSONArray("list");
                    // getJSONArray throws JSONException when "list" is absent or not an array,
                    // which is caught below and leaves the return value null.
                    activesList = getActivesList(jsonArray);
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activesList;
    }

    /**
     * Every field is read with opt methods, so missing keys become empty strings or 0 instead of
     * failing; a non-object array entry is skipped.
     */
    private List<PlayActivitysVo> getActivesList(JSONArray jsonArray) {
        List<PlayActivitysVo> list = new ArrayList<PlayActivitysVo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            PlayActivitysVo playActivitysVo = new PlayActivitysVo();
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
            playActivitysVo.setOrganizers_id(jsonObject
                    .optString("organizers_id"));
            // optInt gives 0 for a missing or unparsable value and converts numeric strings, so
            // "15" becomes 15.
            playActivitysVo.setJoin_number(jsonObject.optInt("join_number"));
            playActivitysVo.setShow_peoples_num(jsonObject
                    .optString("show_peoples_num"));
            playActivitysVo.setActual_peoples_num(jsonObject
                    .optString("actual_peoples_num"));
            playActivitysVo.setComment_count(jsonObject.optInt("comment_count"));
            playActivitysVo.setClick_count(jsonObject.optInt("click_count"));
            playActivitysVo.setTimestamp(jsonObject.optString("timestamp"));
            playActivitysVo.setTime_int(jsonObject.optInt("time_int"));
            list.add(playActivitysVo);
        }
        // Entries keep the server's order; an empty "list" array yields an empty list rather than
        // null.
        return list;
    }



}
