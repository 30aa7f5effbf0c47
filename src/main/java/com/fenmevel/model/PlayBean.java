/*
 * A serializable play item that holds text, media and link fields, timing, a score and a comment
 * count. It records the author twice: as a user_id string and as a nested User. The two author
 * fields are set independently, so nothing here ties user_id to the nested User object.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 玩乐条目
 */
public class PlayBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String img_url;
	/**
	 * img_first_url is a separate field from img_url; setting one never changes the other.
	 */
	private String img_first_url;
	private String content;
	/**
	 * content, content2 and org_content are three independent strings, and no code links them.
	 */
	private String content2;
	private String org_content;
	private String audio_url;
	private String video;
	private String url;
	private String icon_url;
	private String timestamp;
	/**
	 * time_int is an int that defaults to 0; timestamp is its text counterpart and is set
	 * separately.
	 */
	private int time_int;
	/**
	 * score is kept as a string, unlike the int comment_count, so any numeric use needs parsing
	 * first.
	 */
	private String score;
	private int comment_count;
	private String user_id;
	/**
	 * Because the class is Serializable, this nested User is written out with it, so User must be
	 * serializable too.
	 */
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_first_url() {
		return img_first_url;
	}

	public void setImg_first_url(String img_first_url) {
		this.img_first_url = img_first_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getOrg_content() {
		return org_content;
	}

	public void setOrg_content(String org_content) {
		this.org_content = org_content;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
