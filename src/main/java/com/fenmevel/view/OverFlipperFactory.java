/*
 * Maps an OverFlipMode to its OverFlipper: GLOW gives a GlowOverFlipper bound to the FlipView, and
 * RUBBER_BAND gives a RubberBandOverFlipper without it.
 */
package com.fenmevel.view;

public class OverFlipperFactory
{
	static OverFlipper create(FlipView flipView, OverFlipMode mode)
	{
		OverFlipper overFlipper = null;
		switch (mode)
		{
			case GLOW:
			{
				overFlipper = new GlowOverFlipper(flipView);
				break;
			}
			case RUBBER_BAND:
			{
				overFlipper = new RubberBandOverFlipper();
				break;
			}
		}
		return overFlipper;
	}
}
