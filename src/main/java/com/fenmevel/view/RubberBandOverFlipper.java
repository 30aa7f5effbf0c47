/*
 * Turns accumulated overscroll into a damped page offset: each calculate call adds delta to a
 * running total, which overFlipEnded resets to zero.
 */
package com.fenmevel.view;

import android.graphics.Canvas;

/**
 * 越界时页面像橡皮筋一样跟着翻开一点，越拉越费力，最多maxOverFlip
 */
public class RubberBandOverFlipper implements OverFlipper {

	private static final float EXPONENT = 0.85f;

	private float mTotalOverFlip;

	@Override
	public float calculate(float overFlip, float delta, float maxOverFlip) {
		mTotalOverFlip += delta;
		// The 0.85 power grows ever slower, e.g. a total of 100 gives about 50; the result is then
		// capped at maxOverFlip and the sign restored.
		float damped = (float) Math.pow(Math.abs(mTotalOverFlip), EXPONENT);
		return Math.signum(mTotalOverFlip) * Math.min(damped, maxOverFlip);
	}

	@Override
	public float getTotalOverFlip() {
		return mTotalOverFlip;
	}

	@Override
	public void overFlipEnded() {
		mTotalOverFlip = 0;
	}

	@Override
	public boolean draw(Canvas canvas) {
		// 不另外画，由FlipView画翻开页面的阴影
		return false;
	}
}
