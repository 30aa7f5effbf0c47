/*
 * A plain holder of category fields, each a String stored as given, with no checks.
 */
package com.fenmevel.model;

/**
 * 分类
 */
public class CategoriesVo {

	private String type_id;
	private String name;
	private String ename;
	private String logo;
	/**
	 * index is text as well, so ordering by it needs parsing; compared as strings, "10" sorts
	 * before "9".
	 */
	private String index;

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
