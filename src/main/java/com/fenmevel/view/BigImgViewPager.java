package com.fenmevel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 显示可缩放大图的ViewPager：双指缩放时ViewPager可能收到不完整的多点事件而抛异常，这里忽略
 */
public class BigImgViewPager extends ViewPager {

	public BigImgViewPager(Context context) {
		super(context);
	}

	public BigImgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
