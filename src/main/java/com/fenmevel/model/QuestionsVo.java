/*
 * A serializable message record holding its author id, text, image and time. It also keeps a reply
 * as a plain string and the author as a nested UserVo.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 留言
 */
public class QuestionsVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String message;
	private String img_url;
	private String timestamp;
	/**
	 * The reply is kept as one string, not as a reply object.
	 */
	private String reply_question;
	/**
	 * UserVo is Serializable, so this nested user is written out along with the question.
	 */
	private UserVo user;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getReply_question() {
		return reply_question;
	}

	public void setReply_question(String reply_question) {
		this.reply_question = reply_question;
	}

	public UserVo getUser() {
		return user;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}
}
