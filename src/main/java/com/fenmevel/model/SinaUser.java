/*
 * Holds a Sina Weibo user's id as the string idstr, plus a screen name and a profile image URL,
 * each with plain accessors. It is not Serializable.
 */
package com.fenmevel.model;

/**
 * 新浪微博用户
 */
public class SinaUser {

	private String idstr;
	private String screen_name;
	private String profile_image_url;

	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
