/*
 * Fetches the questions posted on one activity: _doInBackground sends a GET with "active_id" and
 * showtype=0 to the activity question endpoint, checks for a "result" of "200" and passes the
 * "list" array to getList. getList turns each entry into a PlayActiveQuestionsVo with its poster
 * as a User and its replies as ReplyActiveQuestion objects carrying image URL arrays. The task
 * returns null on network or JSON errors, a non-200 code, or a missing or empty list.
 */
package com.fenmevel.task;

import android.text.TextUtils;
import android.util.Log;

import com.fenmevel.model.PlayActiveQuestionsVo;
import com.fenmevel.model.ReplyActiveQuestion;
import com.fenmevel.model.User;
import com.fenmevel.util.LogUtil;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActiveCommentsAsynTask extends GenericTask {

    /**
     * Tag for the LogUtil call that echoes the raw reply.
     */
    private static final String TAG = "PlayActiveCommentsAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        ArrayList<PlayActiveQuestionsVo> activesQuestionList = null;
        try {
            String active_id = param.getString("active_id");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<>();
            reqVo.requestUrl = NetConfig.SERVER_URL + "/game_active_question";

            // active_id is concatenated without URL encoding, so it has to be a value that is
            // already valid inside a query string.
            String url = NetConfig.SERVER_URL
                    + "/games/game_active_question?active_id=" + active_id
                    + "&showtype=0";
			Log.e("generic", url);
            String jsonData = NetUtil.getJsonStr2Get(url);
			Log.e("generic", jsonData);
            if (!TextUtils.isEmpty(jsonData)) {
                LogUtil.i(TAG, "qweqw" + jsonData);
                JSONObject object = new JSONObject(jsonData);
                // getString throws when "result" is missing; that lands in the JSONException
                // handler and the task returns null.
                String code = object.getString("result");
                if ("200".equals(code)) {
                    JSONArray activeJson = null;
                    // optJSONArray returns null for a missing or non-array "list", and getList
                    // then returns null, the same as a failed request.
                    activeJson = object.optJSONArray("list");
                    activesQuestionList = getList(activeJson);
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activesQuestionList;
    }

    /**
     * Returns null for a null or empty array and an empty list if the first entry fails. Otherwise
     * it returns the entries parsed before the first failing one.
     */
    private ArrayList<PlayActiveQuestionsVo> getList(JSONArray activeJson) {
        ArrayList<PlayActiveQuestionsVo> list = null;
        try {
            // Any exception in here, including a null activeJson or a missing required key, is
            // caught once for the whole loop, so the partly filled list built so far is returned.
            if (activeJson.length() > 0) {
                list = new ArrayList<PlayActiveQuestionsVo>();
                for (int i = 0; i < activeJson.length(); i++) {
                    // getJSONObject throws for an entry that is not an object, which stops the
                    // loop instead of skipping that entry.
                    JSONObject jsonObject = (JSONObject) activeJson
                            .getJSONObject(i);
                    PlayActiveQuestionsVo playActiveQuestionVo = new PlayActiveQuestionsVo();

                    // These ten fields are required: a missing key makes getString or getInt
                    // throw, so the current question and every later one are left out.
                    playActiveQuestionVo.setActive_id(jsonObject
                            .getString("active_id"));
                    playActiveQuestionVo.setActive_user_id(jsonObject
                            .getString("active_user_id"));
                    playActiveQuestionVo.setTo_user_id(jsonObject
                            .getString("to_user_id"));
                    playActiveQuestionVo.setFrom_user_id(jsonObject
                            .getString("from_user_id"));
                    playActiveQuestionVo.setIs_reply(jsonObject
                            .getString("is_reply"));
                    playActiveQuestionVo.setImg_url(jsonObject
                            .getString("img_url"));
                    playActiveQuestionVo.setTimestamp(jsonObject
                            .getString("timestamp"));
                    playActiveQuestionVo.setTime_int(jsonObject
                            .getInt("time_int"));
                    playActiveQuestionVo.setActive_question_id(jsonObject
                            .getString("active_question_id"));
                    playActiveQuestionVo.setMessage(jsonObject
                            .getString("message"));

                    // A question without a "user" object still gets a User, with each field set to
                    // the empty string by optString.
                    JSONObject jsonUser = jsonObject.optJSONObject("user");
                    if (jsonUser == null) {
                        jsonUser = new JSONObject();
                    }
                    User user = new User();
                    user.setAvata_url(jsonUser.optString("avata_url"));
                    user.setUser_id(jsonUser.optString("user_id"));
                    user.setUsername(jsonUser.optString("username"));
                    playActiveQuestionVo.setUser(user);
                    JSONArray jsonArrayReply = jsonObject
                            .optJSONArray("reply_active_question");
                    ArrayList<ReplyActiveQuestion> raqList = null;
                    // Replies are optional; a missing or empty "reply_active_question" array
                    // leaves raqList null rather than empty.
                    if (jsonArrayReply != null && jsonArrayReply.length() > 0) {
                        raqList = new ArrayList<ReplyActiveQuestion>();
                        for (int j = 0; j < jsonArrayReply.length(); j++) {
                            JSONObject jsonReply = (JSONObject) jsonArrayReply
                                    .getJSONObject(j);
                            ReplyActiveQuestion raq = new ReplyActiveQuestion();
                            raq.setReply_question_id(jsonReply
                                    .optString("reply_question_id"));
                            raq.setMessage(jsonReply.optString("message"));
                            raq.setTimestamp(jsonReply.optString("timestamp"));
                            JSONArray jsonArrayImg_url = jsonReply
                                    .optJSONArray("img_url");
                            if (jsonArrayImg_url == null) {
                                jsonArrayImg_url = new JSONArray();
                            }
                            // The array is sized from the JSON array, so two image URLs give a
                            // String[2]; an absent "img_url" gives an empty array.
                            String[] img_urls = new String[jsonArrayImg_url
                                    .length()];

                            for (int k = 0; k < jsonArrayImg_url.length(); k++) {

                                img_urls[k] = jsonArrayImg_url.optString(k);
                            }
                            raq.setImg_url(img_urls);
                            raqList.add(raq);
                        }
                    }
                    // Callers receive null, not an empty list, for a question with no replies.
                    playActiveQuestionVo.setReplays(raqList);

                    // 将活动问题的Vo类对象添加到数组中
                    list.add(playActiveQuestionVo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
