/*
 * Pairs a hotword_id with a name, both Strings stored as given and null until set.
 */
package com.fenmevel.model;

/**
 * 热词
 */
public class HotwordVo {

	private String hotword_id;
	private String name;

	public String getHotword_id() {
		return hotword_id;
	}

	public void setHotword_id(String hotword_id) {
		this.hotword_id = hotword_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
