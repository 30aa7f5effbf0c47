/*
 * A location that holds only a title string, with a plain getter and setter.
 */
package com.fenmevel.model;

/**
 * 位置
 */
public class LocationVo {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
