/*
 * A plain holder of focus image fields that implements Serializable, so instances can go through
 * Java serialization.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 焦点图
 */
public class FocusImage implements Serializable {

	/**
	 * A fixed id, so Java serialization does not derive one from the class shape. Changing the
	 * fields can still make older serialized copies lose values or fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img_url;
	private String order;
	/**
	 * time_int and click_count are ints that start at 0, while timestamp and the other fields are
	 * Strings that start at null. A missing value therefore reads as 0 here but as null elsewhere.
	 */
	private int time_int;
	private String timestamp;
	private String user_id;
	private int click_count;
	private String user_name;
	/**
	 * skip_type and skip_url are kept as given; nothing here checks that they agree or that
	 * skip_url is well formed.
	 */
	private String skip_type;
	private String skip_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getTime_int() {
		return time_int;
	}

	public void setTime_int(int time_int) {
		this.time_int = time_int;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getClick_count() {
		return click_count;
	}

	public void setClick_count(int click_count) {
		this.click_count = click_count;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getSkip_type() {
		return skip_type;
	}

	public void setSkip_type(String skip_type) {
		this.skip_type = skip_type;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public void setSkip_url(String skip_url) {
		this.skip_url = skip_url;
	}
}
