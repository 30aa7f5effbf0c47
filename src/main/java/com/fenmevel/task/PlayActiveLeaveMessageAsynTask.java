/*
 * Posts a new message on an activity and reads back the stored question. _doInBackground sends the
 * activity id, message text, image URL, recipient user id and activity owner id to the
 * new-question endpoint, and on a "result" of "200" passes the "active_question" array to getList.
 * getList builds PlayActiveQuestionsVo objects, each with a User and an optional
 * ReplyActiveQuestion list. The task returns null when the request fails, the body is empty, the
 * code is not "200", or the array is missing or empty.
 */
package com.fenmevel.task;

import android.text.TextUtils;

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

public class PlayActiveLeaveMessageAsynTask extends GenericTask {

    private static final String TAG = "ActiveLeaveMessage";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        // Null on every failure path; otherwise holds the questions parsed from the reply.
        ArrayList<PlayActiveQuestionsVo> actives = null;
        try {
            String active_id = param.getString("active_id");
            // The task parameter is named "message" but is sent to the server under the key
            // "content".
            String content = param.getString("message");
            String img_url = param.getString("img_url");
            String to_user_id = param.getString("to_user_id");
            String active_user_id = param.getString("active_user_id");
            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<>();
            reqVo.requestDataMap.put("active_id", active_id);
            reqVo.requestDataMap.put("content", content);
            reqVo.requestDataMap.put("img_url", img_url);
            reqVo.requestDataMap.put("to_user_id", to_user_id);
            reqVo.requestDataMap.put("active_user_id", active_user_id);
            reqVo.requestUrl = NetConfig.SERVER_URL
                    + "/games/game_active_new_question";

            // These log lines run before the request, so they show the URL and activity id even
            // when the post then fails.
            LogUtil.i(TAG, "2222" + reqVo.requestUrl.toString());
            LogUtil.i(TAG,
                    "11111111" + reqVo.requestDataMap.get("active_id"));

            // NetUtil.post can throw HttpException; it is caught below and the task returns null.
            String jsonData = NetUtil.post(reqVo);
            LogUtil.i(TAG, "wjlkfjwklj" + jsonData);

            // A null or empty body skips parsing, leaving actives null.
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");
                if ("200".equals(code)) {
                    // The reply carries the new question under "active_question" rather than
                    // "list"; a missing key gives null, which getList returns as null.
                    JSONArray json = object.optJSONArray("active_question");
                    actives = getList(json);
                    if (actives != null && actives.size() > 0) {
                        @SuppressWarnings("unused")
						PlayActiveQuestionsVo vo = actives.get(0);
                    }
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actives;
    }

    /**
     * Parses question entries. A null or empty array returns null, and a failure on any entry
     * returns only the entries before it, because all the work sits in one try block.
     */
    private ArrayList<PlayActiveQuestionsVo> getList(JSONArray activeJson) {
        ArrayList<PlayActiveQuestionsVo> list = null;
        try {
            if (activeJson.length() > 0) {
                list = new ArrayList<PlayActiveQuestionsVo>();
                for (int i = 0; i < activeJson.length(); i++) {
                    // getJSONObject throws for an entry that is not an object, ending parsing at
                    // that index.
                    JSONObject jsonObject = (JSONObject) activeJson
                            .getJSONObject(i);
                    PlayActiveQuestionsVo playActiveQuestionVo = new PlayActiveQuestionsVo();

                    // Each of these keys must be present, or getString or getInt throws and drops
                    // this question and all after it. getString also converts numbers to text, so
                    // a numeric active_id is accepted.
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

                    // A missing "user" object is replaced with an empty one, so the User fields
                    // default to empty strings instead of failing.
                    JSONObject jsonUser = jsonObject.optJSONObject("user");
                    if (jsonUser == null) {
                        jsonUser = new JSONObject();
                    }
                    User user = new User();
                    user.setAvata_url(jsonUser.optString("avata_url"));
                    user.setUser_id(jsonUser.optString("user_id"));
                    user.setUsername(jsonUser.optString("username"));
                    playActiveQuestionVo.setUser(user);
                    // optJSONArray returns null when the key is absent, so a question without
                    // "reply_active_question" is kept with a null reply list.
                    JSONArray jsonArrayReply = jsonObject
                            .optJSONArray("reply_active_question");
                    ArrayList<ReplyActiveQuestion> raqList = null;
                    if (jsonArrayReply != null && jsonArrayReply.length() > 0) {
                        raqList = new ArrayList<ReplyActiveQuestion>();
                        for (int j = 0; j < jsonArrayReply.length(); j++) {
                            // A reply entry that is not an object throws here and aborts parsing
                            // of the whole question array, not only this reply.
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
                            // One slot per image URL, for example three URLs give String[3]; a
                            // missing "img_url" array gives String[0].
                            String[] img_urls = new String[jsonArrayImg_url
                                    .length()];

                            for (int k = 0; k < jsonArrayImg_url.length(); k++) {

                                // optString turns each element into text, so non-string entries
                                // are stored in their string form.
                                img_urls[k] = jsonArrayImg_url.optString(k);
                            }
                            raq.setImg_url(img_urls);
                            raqList.add(raq);
                        }
                    }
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
