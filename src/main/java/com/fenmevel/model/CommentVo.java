/*
 * A plain holder of comment fields, each a String stored and returned exactly as given.
 */
package com.fenmevel.model;

/**
 * 评论
 */
public class CommentVo {

	private String user_id;
	private String username;
	private String user_avatar;
	private String content;
	/**
	 * timestamp is kept as text with no enforced format, so callers must parse it before comparing
	 * or formatting it.
	 */
	private String timestamp;
	/**
	 * to_user_name stays null unless it is set, so any code showing it must handle its absence.
	 */
	private String to_user_name;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTo_user_name() {
		return to_user_name;
	}

	public void setTo_user_name(String to_user_name) {
		this.to_user_name = to_user_name;
	}
}
