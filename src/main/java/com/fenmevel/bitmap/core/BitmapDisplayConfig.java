/*
 * Carries the width and height limits that BitmapUtil's decode compares against. Both start at 0,
 * which decode treats as no limit on that side.
 */
package com.fenmevel.bitmap.core;

/**
 * 显示配置：解码时图片的最大宽高（超出时按比例缩小采样）。
 */
public class BitmapDisplayConfig {

	private int bitmapWidth;
	private int bitmapHeight;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
