/*
 * Serializable value object for one posted discussion question, holding its message, image URL,
 * timestamp, poster and reply data. Every accessor reads or writes one field with no checks.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 用户发布的讨论问题
 */
public class ActiveQuestionsVo implements Serializable{

	/**
	 * A fixed id keeps serialized copies readable across builds, and changing it breaks reading
	 * older ones.
	 */
	private static final long serialVersionUID = 4473180605388511813L;

	private String message;
	private String active_question_id;
	private String img_url;
	private String timestamp;
	private String reply_active_question;// 问题下的评论列表
	/**
	 * Poster as a nested UserVo; if non-null it must also be Serializable or writing this object
	 * throws.
	 */
	private UserVo user;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getActive_question_id() {
		return active_question_id;
	}

	public void setActive_question_id(String active_question_id) {
		this.active_question_id = active_question_id;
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

	public UserVo getUser() {
		return user;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}

	public String getReply_active_question() {
		return reply_active_question;
	}

	public void setReply_active_question(String reply_active_question) {
		this.reply_active_question = reply_active_question;
	}
}
