/*
 * Pairs a tab name with a url, both Strings stored as given, with no checks.
 */
package com.fenmevel.model;

/**
 * 自定义标签页
 */
public class CustomTab {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
