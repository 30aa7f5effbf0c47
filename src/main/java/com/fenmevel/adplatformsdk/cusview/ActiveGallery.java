/*
 * Adds nothing to its parent; both constructors, the one for code and the one for inflation with
 * attributes, pass straight through.
 */
package com.fenmevel.adplatformsdk.cusview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 广告SDK的轮播图，就是应用的com.fenmevel.view.ActiveGallery
 */
public class ActiveGallery extends com.fenmevel.view.ActiveGallery {

	public ActiveGallery(Context context) {
		super(context);
	}

	public ActiveGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
