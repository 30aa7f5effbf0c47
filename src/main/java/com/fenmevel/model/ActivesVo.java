/*
 * Serializable value object for one activity: organizer, joining state, image, name, place, gift,
 * dates, participant counts and description. Every value is a String, so counts and dates need
 * parsing by callers. Most setters store one field, but setId also overwrites active_id, which
 * ties the two ids together.
 */
package com.fenmevel.model;

import java.io.Serializable;

public class ActivesVo implements Serializable{
	/**
	 * A fixed id keeps serialized copies compatible, and changing it breaks reading older ones.
	 */
	private static final long serialVersionUID = 1104996163323257094L;

	private String id;
	/**
	 * Organizer data is held as a single String, not as objects, so callers must decode it
	 * themselves.
	 */
	private String organizers;//UserVos
	private String active_id;
	private String user_id;
	private String is_join;
	private String img_url;//活动图片
	private String active_name;//活动名称
	private String active_area;//活动地点
	private String active_gift;//活动礼物
	private String gift_value;//礼品价值
	private String start_date;//活动开始时间
	private String end_date;//活动结束时间
	/**
	 * The displayed participant count is kept apart from the actual count below, so the two can
	 * differ.
	 */
	private String show_peoples_num;//显示的活动参与人数
	private String actual_peoples_num;//实际的活动参与人数
	private String gift_num;//礼物数量
	private String active_desc;//活动描述
	private String time_stamp;
	
	
	
	public String getId() {
		return id;
	}
	/**
	 * Sets both ids, so after setId("12") getActive_id also returns "12" until setActive_id runs.
	 */
	public void setId(String id) {
		this.id = id;
		// Call order matters: if setActive_id runs before setId, its value is lost here.
		this.active_id = id;
	}
	public String getOrganizers() {
		return organizers;
	}
	public void setOrganizers(String organizers) {
		this.organizers = organizers;
	}
	public String getActive_id() {
		return active_id;
	}
	/**
	 * Changes only active_id and leaves id as it was, so the two ids can drift apart.
	 */
	public void setActive_id(String active_id) {
		this.active_id = active_id;
	}
	public String getIs_join() {
		return is_join;
	}
	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getActive_name() {
		return active_name;
	}
	public void setActive_name(String active_name) {
		this.active_name = active_name;
	}
	public String getActive_area() {
		return active_area;
	}
	public void setActive_area(String active_area) {
		this.active_area = active_area;
	}
	public String getActive_gift() {
		return active_gift;
	}
	public void setActive_gift(String active_gift) {
		this.active_gift = active_gift;
	}
	public String getGift_value() {
		return gift_value;
	}
	public void setGift_value(String gift_value) {
		this.gift_value = gift_value;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getShow_peoples_num() {
		return show_peoples_num;
	}
	public void setShow_peoples_num(String show_peoples_num) {
		this.show_peoples_num = show_peoples_num;
	}
	public String getActual_peoples_num() {
		return actual_peoples_num;
	}
	public void setActual_peoples_num(String actual_peoples_num) {
		this.actual_peoples_num = actual_peoples_num;
	}
	public String getGift_num() {
		return gift_num;
	}
	public void setGift_num(String gift_num) {
		this.gift_num = gift_num;
	}
	public String getActive_desc() {
		return active_desc;
	}
	public void setActive_desc(String active_desc) {
		this.active_desc = active_desc;
	}
	public String getTime_stamp() {
		return time_stamp;
	}
	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}
	
}
