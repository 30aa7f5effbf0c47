/*
 * ListView that watches vertical finger drags and reports their direction to an
 * OnBarStateListener. It reports true when the finger moves up and false when it moves down, but
 * only when the vertical movement between two touch events is larger than the horizontal one. The
 * reference point is reset on each down event and after every move, so each report compares
 * consecutive events.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * @ClassName:CustomMoViewListView
 * @Description: 自定义View 这是管理底部导航条的 挂件
 */

public class CustomMoViewListView extends ListView {

	/**
	 * Must be set before the user drags, because onTouchEvent calls it on every qualifying move
	 * with no null check.
	 */
	private OnBarStateListener mBarStateListener;
	private int mCurrentMotionY = 0;

	private int mOldMotionY = 0;

	private int mCurrentMotionX = 0;

	private int mOldMotionX = 0;

	public CustomMoViewListView(Context context) {
		super(context);

	}

	public CustomMoViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomMoViewListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public OnBarStateListener getBarStateListener() {
		return mBarStateListener;
	}

	public void setBarStateListener(OnBarStateListener mBarStateListener) {
		this.mBarStateListener = mBarStateListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Recording the start point here as well covers gestures whose ACTION_DOWN is consumed
			// by a child and never reaches onTouchEvent.
			mOldMotionY = (int) ev.getY();

			mOldMotionX = (int) ev.getX();

			break;

		}

		return super.onInterceptTouchEvent(ev);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:// 这个代码需写在interceptTouch中

			mOldMotionY = (int) ev.getY();

			mOldMotionX = (int) ev.getX();

			break;

		case MotionEvent.ACTION_MOVE:

			mCurrentMotionY = (int) ev.getY();
			mCurrentMotionX = (int) ev.getX();
			// Example: moving from (100, 300) to (105, 280) gives dy 20 > dx 5 with y decreasing,
			// so the listener gets true. Equal dx and dy report nothing.
			if ((mCurrentMotionY < mOldMotionY)
					&& (Math.abs(mCurrentMotionX - mOldMotionX) < Math
							.abs(mCurrentMotionY - mOldMotionY))) {
				mBarStateListener.getCurrentBarState(true);
			} else if ((mCurrentMotionY > mOldMotionY)
					&& (Math.abs(mCurrentMotionX - mOldMotionX) < Math
							.abs(mCurrentMotionY - mOldMotionY))) {
				mBarStateListener.getCurrentBarState(false);

			}

			// Resetting the baseline after each move makes every comparison between consecutive
			// events, so a reversal mid-drag is reported at once.
			mOldMotionY = (int) ev.getY();
			mOldMotionX = (int) ev.getX();
			break;
		}

		return super.onTouchEvent(ev);

	}

	/**
	 * @ClassName:OnBarStateListener
	 * @Description: 自定义接口类
	 */

	public interface OnBarStateListener {

		/**
		 * Receives true for an upward drag and false for a downward one, once per qualifying move
		 * event, so it can fire many times per gesture.
		 */
		public void getCurrentBarState(boolean show);

	}

}
