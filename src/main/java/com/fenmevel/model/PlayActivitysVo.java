/*
 * Adds a title, content, an organizer id, three int counters and two time fields to ActivesVo, and
 * declares its own serialVersionUID for Java serialization.
 */
package com.fenmevel.model;

/**
 * 玩乐活动；id、图片、地点、礼物、日期、人数、user_id、is_join 沿用 ActivesVo
 */
public class PlayActivitysVo extends ActivesVo {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String organizers_id;
	/**
	 * The three counters are ints, so a new instance reads 0 for each until a setter runs.
	 */
	private int join_number;
	private int comment_count;
	private int click_count;
	/**
	 * timestamp holds text while time_int holds an int form; each has its own setter, and neither
	 * is derived from the other.
	 */
	private String timestamp;
	private int time_int;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrganizers_id() {
		return organizers_id;
	}

	public void setOrganizers_id(String organizers_id) {
		this.organizers_id = organizers_id;
	}

	public int getJoin_number() {
		return join_number;
	}

	public void setJoin_number(int join_number) {
		this.join_number = join_number;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getClick_count() {
		return click_count;
	}

	public void setClick_count(int click_count) {
		this.click_count = click_count;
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
}
