/*
 * A serializable record of one message left on a play activity, linking it to the activity, the
 * sender and the receiver. It carries the author as a nested User and the replies as a list of
 * ReplyActiveQuestion. Java serialization of this object also covers the user and replies fields,
 * so their types must be serializable as well.
 */
package com.fenmevel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 玩乐活动留言
 */
public class PlayActiveQuestionsVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String active_question_id;
	private String active_id;
	private String active_user_id;
	private String to_user_id;
	private String from_user_id;
	/**
	 * is_reply is a string, not a boolean, so checks must compare its text.
	 */
	private String is_reply;
	private String message;
	private String img_url;
	/**
	 * The time is kept twice, as text in timestamp and as an int in time_int. Each has its own
	 * setter, and nothing here keeps the two in step.
	 */
	private String timestamp;
	private int time_int;
	private User user;
	/**
	 * The list is stored and returned as it is, without a copy, and it stays null until setReplays
	 * is called.
	 */
	private ArrayList<ReplyActiveQuestion> replays;

	public String getActive_question_id() {
		return active_question_id;
	}

	public void setActive_question_id(String active_question_id) {
		this.active_question_id = active_question_id;
	}

	public String getActive_id() {
		return active_id;
	}

	public void setActive_id(String active_id) {
		this.active_id = active_id;
	}

	public String getActive_user_id() {
		return active_user_id;
	}

	public void setActive_user_id(String active_user_id) {
		this.active_user_id = active_user_id;
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getTime_int() {
		return time_int;
	}

	public void setTime_int(int time_int) {
		this.time_int = time_int;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<ReplyActiveQuestion> getReplays() {
		return replays;
	}

	public void setReplays(ArrayList<ReplyActiveQuestion> replays) {
		this.replays = replays;
	}
}
