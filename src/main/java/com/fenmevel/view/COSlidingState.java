/*
 * The two panel states of the sliding menu, each with a short label used in debug logging.
 */
package com.fenmevel.view;

public enum COSlidingState {

	SHOWCENTER("center"), SHOWRIGHT("right");

	private final String desc;

	COSlidingState(String desc) {
		this.desc = desc;

	}

	public String getDesc() {
		return desc;
	}

}
