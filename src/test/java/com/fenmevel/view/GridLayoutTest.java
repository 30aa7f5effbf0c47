/*
 * Lays out two ad covers whose spans cannot both fit. The layout runs on a daemon thread with a 10
 * s limit, and the test checks that the pass ends and that the tall cover keeps its span ratio.
 */
package com.fenmevel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridLayoutTest {

	private static DiscoveryImageView cover(Activity a, String colSpan, String rowSpan) {
		DiscoveryImageView v = new DiscoveryImageView(a);
		v.setAdCover(true);
		v.setImageSize(colSpan, rowSpan);
		return v;
	}

	@Test
	public void coversThatCannotAllFitAreLaidOutWithoutHanging() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridLayout grid = new GridLayout(a, 2);
		DiscoveryImageView tall = cover(a, "3", "6");
		grid.addView(tall);
		grid.addView(cover(a, "2", "1")); // a three-wide full-height cover leaves no two-wide space
		Thread layout = new Thread(() -> grid.layout(0, 0, 480, 720));
		layout.setDaemon(true); // a hung placement must not keep the run alive
		layout.start();
		layout.join(10000);
		assertFalse("the layout pass hangs", layout.isAlive());
		// Spans of 3 by 6 require the width to be half the height. For example, a height of 480
		// needs a width of 3 * 480 / 6 = 240.
		assertEquals(tall.getWidth(), 3 * tall.getHeight() / 6);
	}
}
