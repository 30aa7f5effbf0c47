/*
 * Fetches one page of comments for an item with a GET request and turns the JSON "list" array into
 * PlayComment objects. The item id and page number are fixed in the constructor, so the task
 * ignores the TaskParams passed to it. Any failure, a non-"200" result, or an empty page comes
 * back as null, not as an empty list.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.model.PlayComment;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayGetCommentTask extends GenericTask {
	/**
	 * Set only in the constructor; both are put into the query string exactly as given.
	 */
	private String info_id;
	private String page;
	
	public PlayGetCommentTask(String info_id, String page){
		this.info_id = info_id;
		this.page = page;
	}
	
    @Override
    protected Object _doInBackground(TaskParams... params) {
        ArrayList<PlayComment> commentList = null;
        try {
            // The page size is fixed at 10 per request; page selects which block of 10 comments is
            // returned.
            String result = NetUtil.getJsonStr2Get(NetConfig.SERVER_URL + "/games/get_game_comment?info_id="+info_id+"&page="+page+"&max=10");
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                String code = object.getString("result");
                if ("200".equals(code)) {
                    // optJSONArray yields null when "list" is missing or not an array, and the
                    // parser then returns null.
                    JSONArray activeJson = object.optJSONArray("list");
                    commentList = getPlayCommentList(activeJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentList;
    }

    private ArrayList<PlayComment> getPlayCommentList(JSONArray jsonArray) {
        ArrayList<PlayComment> playCommentList = null;
        try {
        	// The list is only created for a non-empty array, so an empty page returns null rather
        	// than an empty list.
        	if(jsonArray!=null && jsonArray.length()>0){
        		playCommentList = new ArrayList<PlayComment>();
        	}
            // For a null array, length() throws NullPointerException, which the catch below
            // absorbs, so null is returned.
            for(int i=0; i<jsonArray.length(); i++){
            	PlayComment playComment = new PlayComment();
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	// getString and getInt require every field. The first element that lacks one ends
            	// the loop and returns only the comments parsed before it.
            	playComment.setId(jsonObject.getString("id"));
            	playComment.setTimestamp(jsonObject.getString("timestamp"));
            	playComment.setTime_int(jsonObject.getInt("time_int"));
            	playComment.setContent(jsonObject.getString("content"));
            	playComment.setInfo_id(jsonObject.getString("info_id"));
            	playComment.setInfo_author_id(jsonObject.getString("info_author_id"));
            	playComment.setTo_user_id(jsonObject.getString("to_user_id"));
            	playComment.setUser_id(jsonObject.getString("user_id"));
            	playCommentList.add(playComment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playCommentList;
    }
}
