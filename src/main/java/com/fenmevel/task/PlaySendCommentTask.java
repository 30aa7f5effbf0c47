/*
 * Posts a new comment and returns the comment record the server echoes back. It reads info_id,
 * info_author_id, content and to_user_id from the first TaskParams and sends them to the game
 * comment endpoint. On a "200" result it parses the "comment" object through getPlayCommentList,
 * which wraps it in a list of at most one element, and returns that element. Every other outcome
 * returns null.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.model.PlayComment;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySendCommentTask extends GenericTask {

    @Override
    protected Object _doInBackground(TaskParams... params) {
        TaskParams param = params[0];
        PlayComment playComment = null;
        try {
            String info_id = param.getString("info_id");
            String info_author_id = param.getString("info_author_id");
            String content = param.getString("content");

            RequestVo reqVo = new RequestVo();
            reqVo.requestDataMap = new HashMap<String, String>();
            reqVo.requestDataMap.put("info_id", info_id);
            reqVo.requestDataMap.put("info_author_id", info_author_id);
            reqVo.requestDataMap.put("content", content);
            // to_user_id is read straight into the map rather than through a local, but it is sent
            // alongside the other three fields in the same request.
            reqVo.requestDataMap.put("to_user_id", param.getString("to_user_id"));
            reqVo.requestUrl = NetConfig.SERVER_URL + "/games/game_comment_post";
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                String code = object.getString("result");
                if ("200".equals(code)) {
                	// optJSONObject gives null when "comment" is missing or not an object; the
                	// helper then returns null.
                	JSONObject activeJson = object.optJSONObject("comment");
                    ArrayList<PlayComment> comments = getPlayCommentList(activeJson);
                    // The helper can return null or an empty list, so both are checked before
                    // taking the single comment.
                    if (comments != null && !comments.isEmpty()) {
                        playComment = comments.get(0);
                    }
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playComment;
    }
    
    /**
     * Wraps one comment object in a list so that it can be handled like a page of comments; the
     * list never holds more than one element.
     */
    private ArrayList<PlayComment> getPlayCommentList(JSONObject jsonObject) {
    	ArrayList<PlayComment> playCommentList = null;
        try {
            if(jsonObject != null ){
            	playCommentList = new ArrayList<PlayComment>();
            }
        	// For a null object, the first getString throws NullPointerException and null is
        	// returned. A missing field instead throws after the list exists, leaving it empty.
        	PlayComment playComment = new PlayComment();
        	playComment.setId(jsonObject.getString("id"));
        	playComment.setTimestamp(jsonObject.getString("timestamp"));
        	playComment.setContent(jsonObject.getString("content"));
        	playComment.setInfo_id(jsonObject.getString("info_id"));
        	playComment.setInfo_author_id(jsonObject.getString("info_author_id"));
        	playComment.setUser_id(jsonObject.getString("user_id"));
        	// getInt fails on a missing or non-numeric time_int, which also leaves the list empty.
        	playComment.setTime_int(jsonObject.getInt("time_int"));
        	playComment.setTo_user_id(jsonObject.getString("to_user_id"));
        	playCommentList.add(playComment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playCommentList;
    }
}
