/*
 * A serializable label identified by folder_id, with a display name; equals and hashCode both use
 * folder_id only.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 直播顶部标签
 */
public class TopLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String folder_id;
	private String name;

	public String getFolder_id() {
		return folder_id;
	}

	public void setFolder_id(String folder_id) {
		this.folder_id = folder_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 按folder_id判断相等（列表里用indexOf查找）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TopLabel)) return false;
		String other = ((TopLabel) o).folder_id;
		// Two labels with the same folder_id are equal even if their names differ, and two null
		// ids are also equal.
		return folder_id == null ? other == null : folder_id.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes folder_id, with 0 when it is null, which keeps it consistent with equals.
		return folder_id == null ? 0 : folder_id.hashCode();
	}

}
