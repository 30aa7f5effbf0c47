/*
 * Stores share data as four strings: the links aphone_url and iphone_url, an image URL and text
 * content. Choosing between the two links is left to callers, since this class only stores them.
 */
package com.fenmevel.model;

/**
 * 分享信息
 */
public class SharedInfoVo {

	private String aphone_url;
	private String iphone_url;
	private String img_url;
	private String content;

	public String getAphone_url() {
		return aphone_url;
	}

	public void setAphone_url(String aphone_url) {
		this.aphone_url = aphone_url;
	}

	public String getIphone_url() {
		return iphone_url;
	}

	public void setIphone_url(String iphone_url) {
		this.iphone_url = iphone_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
