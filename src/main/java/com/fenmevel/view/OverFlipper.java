package com.fenmevel.view;

import android.graphics.Canvas;

/**
 * Strategy for computing and drawing over-flip; OverFlipperFactory builds one per OverFlipMode.
 */
public interface OverFlipper
{
	/**
	 * Updates overFlip by delta with maxOverFlip as the maximum allowed over
	 * flip
	 *
	 * @param overFlip
	 * @param delta
	 * @param maxOverFlip
	 * @return the new over flip
	 */
	float calculate(float overFlip, float delta, float maxOverFlip);

	float getTotalOverFlip();

	/**
	 * clears any caches to free memory
	 */
	void overFlipEnded();

	/**
	 * Draw the current over flip
	 *
	 * @param canvas
	 * @return true if it is drawn or false to fallback to drawing a shadow
	 */
	boolean draw(Canvas canvas);
}
