/*
 * Declares a component that exposes its Android Context, plus nested callback interfaces for
 * refresh requests and for fling gestures split by direction.
 */
package com.fenmevel.task;

import android.content.Context;
import android.view.MotionEvent;

public interface Widget {

	public Context getContext();

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Four direction-specific fling callbacks. Each takes the two MotionEvents and the velocities.
	 */
	public interface OnGestureListener {
		public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY);

		public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY);

		public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY);

		public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY);
	}
}
