/*
 * A test entry of content, username and time strings, set only in the constructor and with no
 * accessors.
 */
package com.fenmevel.tempdata;

/**
 * 测试用的假数据条目
 */
public class TempData {

	private String content;
	private String username;
	private String time;

	public TempData(String content, String username, String time) {
		this.content = content;
		this.username = username;
		this.time = time;
	}

}
