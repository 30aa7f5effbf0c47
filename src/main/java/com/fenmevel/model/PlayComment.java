/*
 * A comment on a play item that names the item (info_id), its author, the commenter and the user
 * addressed. It does not implement Serializable, so it cannot be passed as a Serializable extra in
 * an Intent or Bundle.
 */
package com.fenmevel.model;

/**
 * 玩乐评论
 */
public class PlayComment {

	private String id;
	private String content;
	private String timestamp;
	/**
	 * time_int defaults to 0 and is set separately from the text timestamp.
	 */
	private int time_int;
	private String info_id;
	private String info_author_id;
	private String to_user_id;
	private String user_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getTime_int() {
		return time_int;
	}

	public void setTime_int(int time_int) {
		this.time_int = time_int;
	}

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getInfo_author_id() {
		return info_author_id;
	}

	public void setInfo_author_id(String info_author_id) {
		this.info_author_id = info_author_id;
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
