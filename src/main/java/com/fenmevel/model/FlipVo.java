/*
 * Holds an info_id, a title and an img_url, all Strings stored as given and null until set.
 */
package com.fenmevel.model;

/**
 * 翻页条目
 */
public class FlipVo {

	private String info_id;
	private String title;
	private String img_url;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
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
}
