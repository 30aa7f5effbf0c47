package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 活动/广告图片轮播用的Gallery；自动翻页由调用者发onKeyDown(KEYCODE_DPAD_RIGHT)完成
 */
@SuppressWarnings("deprecation")
public class ActiveGallery extends Gallery {

	public ActiveGallery(Context context) {
		super(context);
	}

	public ActiveGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
