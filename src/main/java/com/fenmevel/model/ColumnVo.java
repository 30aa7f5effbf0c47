/*
 * A plain holder of column fields, all Strings stored as given and null until set.
 */
package com.fenmevel.model;

/**
 * 栏目
 */
public class ColumnVo {

	private String user_id;
	private String name;
	private String type_name;
	private String avata_url;
	private String note;
	/**
	 * rate and followers_count are text, so callers must parse them before doing arithmetic and
	 * must handle null or non-numeric values themselves.
	 */
	private String rate;
	private String followers_count;
	/**
	 * confirmation, need_confirmation and state are free text too. No allowed values are enforced
	 * here, so callers compare the strings themselves.
	 */
	private String confirmation;
	private String need_confirmation;
	private String state;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getAvata_url() {
		return avata_url;
	}

	public void setAvata_url(String avata_url) {
		this.avata_url = avata_url;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public String getNeed_confirmation() {
		return need_confirmation;
	}

	public void setNeed_confirmation(String need_confirmation) {
		this.need_confirmation = need_confirmation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
