/*
 * A ViewPager whose touch paging can be switched on and off; while it is off, both touch overrides
 * report every event unhandled without passing it to ViewPager.
 */
package com.fenmevel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止滑动的ViewPager
 * 
 */
public class PlayPager extends ViewPager {

	/**
	 * Starts false by Java default, so swiping stays off until setScrollable(true) is called.
	 */
	private boolean isScrollable;

	public PlayPager(Context context) {
		super(context);
	}

	public PlayPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return ! isScrollable ? false : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ! isScrollable ? false : super.onInterceptTouchEvent(ev);
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	
}
