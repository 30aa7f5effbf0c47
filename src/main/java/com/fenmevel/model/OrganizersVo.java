/*
 * Serializable value object for an activity organizer's id, avatar URL and name.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 活动组织者
 */
public class OrganizersVo implements Serializable {

	/**
	 * A fixed id keeps serialized organizers readable across builds.
	 */
	private static final long serialVersionUID = 8344148541753450219L;
	//组织者id
	private String user_id;
	//组织者头像
	private String avata_url;
	//组织者名字
	private String username;

	
	
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getAvata_url() {
		return avata_url;
	}
	public void setAvata_url(String avata_url) {
		this.avata_url = avata_url;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
