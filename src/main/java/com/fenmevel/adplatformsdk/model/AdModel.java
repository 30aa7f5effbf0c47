/*
 * A plain holder of ad fields, each stored and returned exactly as given, with no checks or
 * conversion.
 */
package com.fenmevel.adplatformsdk.model;

/**
 * 广告
 */
public class AdModel {

	/**
	 * Every field starts as null until its setter is called, and nothing here fills in defaults.
	 */
	private String ad_id;
	private String ad_type;
	private String ad_url;
	private String ad_link;
	private String ad_position;
	private String ad_vt;
	/**
	 * Width and height are kept as text, so a caller that needs numbers must parse them and handle
	 * null or non-numeric values.
	 */
	private String width;
	private String height;
	private String ssn_id;
	private String task_id;
	/**
	 * cache_date is plain text too, and no date format is enforced.
	 */
	private String cache_date;
	private String pt_id;
	/**
	 * pt_click_url and pt_show_url hold whatever strings are set, unvalidated, and an empty string
	 * stays distinct from null.
	 */
	private String pt_click_url;
	private String pt_show_url;

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_link() {
		return ad_link;
	}

	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}

	public String getAd_position() {
		return ad_position;
	}

	public void setAd_position(String ad_position) {
		this.ad_position = ad_position;
	}

	public String getAd_vt() {
		return ad_vt;
	}

	public void setAd_vt(String ad_vt) {
		this.ad_vt = ad_vt;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getSsn_id() {
		return ssn_id;
	}

	public void setSsn_id(String ssn_id) {
		this.ssn_id = ssn_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getCache_date() {
		return cache_date;
	}

	public void setCache_date(String cache_date) {
		this.cache_date = cache_date;
	}

	public String getPt_id() {
		return pt_id;
	}

	public void setPt_id(String pt_id) {
		this.pt_id = pt_id;
	}

	public String getPt_click_url() {
		return pt_click_url;
	}

	public void setPt_click_url(String pt_click_url) {
		this.pt_click_url = pt_click_url;
	}

	public String getPt_show_url() {
		return pt_show_url;
	}

	public void setPt_show_url(String pt_show_url) {
		this.pt_show_url = pt_show_url;
	}
}
