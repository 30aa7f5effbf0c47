/*
 * A serializable reply to a play activity message, holding its id, text, time and an array of
 * image URLs.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 玩乐活动留言的回复
 */
public class ReplyActiveQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reply_question_id;
	private String message;
	private String timestamp;
	/**
	 * One reply can hold several images. The array is stored and returned without copying, so a
	 * caller that changes it also changes this object.
	 */
	private String[] img_url;

	public String getReply_question_id() {
		return reply_question_id;
	}

	public void setReply_question_id(String reply_question_id) {
		this.reply_question_id = reply_question_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String[] getImg_url() {
		return img_url;
	}

	public void setImg_url(String[] img_url) {
		this.img_url = img_url;
	}
}
