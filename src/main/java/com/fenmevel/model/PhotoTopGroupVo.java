/*
 * Holds a single info_id string through a plain getter and setter.
 */
package com.fenmevel.model;

/**
 * 置顶图组
 */
public class PhotoTopGroupVo {

	private String info_id;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}
}
