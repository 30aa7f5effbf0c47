/*
 * Selects which over-flip effect OverFlipperFactory builds: glow or rubber band.
 */
package com.fenmevel.view;

public enum OverFlipMode
{
	GLOW,
	RUBBER_BAND
}
