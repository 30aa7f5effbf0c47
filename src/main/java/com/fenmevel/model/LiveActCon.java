/*
 * Serializable settings for a live topic channel: share logo, show and comment flags, and two
 * lists of labels. Accessors get or set one field each.
 */
package com.fenmevel.model;

import java.io.Serializable;
import java.util.List;

public class LiveActCon implements Serializable {
	private static final long serialVersionUID = 7044004216120764970L;

	private String logo;//分享频道信息时logo
	/**
	 * Both flags are Strings, so callers compare their text rather than test a boolean.
	 */
	private String is_show;//是否显示话题
	private String is_comment;//是否可以评论
	/**
	 * Lists are stored as passed, so null stays null and the caller's list is shared.
	 */
	private List<TopLabel> topLabels;
	private List<RightLabel> rightLabels;
	
	//-----------------------------get/set

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIs_show() {
		return is_show;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	public String getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(String is_comment) {
		this.is_comment = is_comment;
	}

	public List<TopLabel> getTopLabels() {
		return topLabels;
	}

	public void setTopLabels(List<TopLabel> topLabels) {
		this.topLabels = topLabels;
	}

	public List<RightLabel> getRightLabels() {
		return rightLabels;
	}

	public void setRightLabels(List<RightLabel> rightLabels) {
		this.rightLabels = rightLabels;
	}


	
	
}
