/*
 * A plain Serializable holder of article fields, each stored and returned as given, with no
 * checks.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 文章
 */
public class InfoVo implements Serializable {

	/**
	 * A fixed id, so Java serialization does not compute one from the class shape. Older
	 * serialized copies stay readable only while field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field except audio_length is a String that starts at null; audio_length is an int that
	 * starts at 0.
	 */
	private String info_id;
	/**
	 * info_id and drafts_id are separate fields; nothing here ties them together or requires
	 * either one to be set.
	 */
	private String drafts_id;
	private String index;
	private String user_id;
	private String author_id;
	private String author_name;
	private String author_avata;
	private String title;
	/**
	 * content and content2 are independent text fields, and the class neither merges nor validates
	 * them.
	 */
	private String content;
	private String content2;
	private String img_url;
	private String audio_url;
	/**
	 * A plain int, so a missing length reads as 0, and its unit is whatever the setter's caller
	 * supplies.
	 */
	private int audio_length;
	private String buy_url;
	/**
	 * is_favorite, rate, score and state are text, so callers must parse them for comparisons or
	 * arithmetic and handle null for unset values.
	 */
	private String is_favorite;
	private String location;
	private String rate;
	private String score;
	private String state;
	/**
	 * timestamp is text with no enforced format, so callers must parse it before comparing or
	 * sorting by it.
	 */
	private String timestamp;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getDrafts_id() {
		return drafts_id;
	}

	public void setDrafts_id(String drafts_id) {
		this.drafts_id = drafts_id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getAuthor_avata() {
		return author_avata;
	}

	public void setAuthor_avata(String author_avata) {
		this.author_avata = author_avata;
	}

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

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public int getAudio_length() {
		return audio_length;
	}

	public void setAudio_length(int audio_length) {
		this.audio_length = audio_length;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
