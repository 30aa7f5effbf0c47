/*
 * Robolectric tests of FlipView. One test drags a three-page adapter upward by touch and checks
 * that the flip listener hears exactly one flip, to page 1. The other starts a repeating peek and
 * checks that its animator is gone once the view is taken out of the window.
 */
package com.fenmevel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlipViewTest {

	@Test
	public void dragUpFlipsToNextPageAndReportsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlipView flipView = new FlipView(activity, null);
		activity.setContentView(flipView);
		flipView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "page 0", "page 1", "page 2" }));
		final List<Integer> flipped = new ArrayList<Integer>();
		flipView.setOnFlipListener(new FlipView.OnFlipListener() {
			@Override
			public void onFlippedToPage(FlipView v, int position, long id) {
				flipped.add(position);
			}
		});
		// Idling lets the layout pass run so the view has a height, and the drag coordinates below
		// are scaled from that height.
		shadowOf(Looper.getMainLooper()).idle();
		int h = flipView.getHeight();
		assertTrue(h > 0);
		assertEquals(3, flipView.getPageCount());

		// The gesture starts at 90% of the height, makes ten moves 50 ms apart that each rise 7%,
		// and releases 70% above the start. For example, with h = 800 the finger goes from y = 720
		// to y = 160.
		long t = SystemClock.uptimeMillis();
		float x = flipView.getWidth() / 2f;
		float startY = h * 0.9f;
		flipView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, startY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = startY - h * 0.07f * i;
			flipView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		flipView.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, startY - h * 0.7f, 0));
		// Advancing the looper clock by 2 s lets anything posted after the release run out before
		// the listener's calls are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(1, flipped.size());
		assertEquals(1, (int) flipped.get(0));
	}

	@Test
	public void repeatingPeakStopsWhenTheViewIsRemoved() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlipView flipView = new FlipView(activity, null);
		activity.setContentView(flipView);
		flipView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "page 0", "page 1" }));
		flipView.peakNext(false);
		// getCurrentAnimationsCount is static and counts the animators running on this thread, so
		// 1 means the peek started exactly one.
		assertEquals(1, ValueAnimator.getCurrentAnimationsCount());

		// Replacing the content view detaches the FlipView. The count must reach 0 right away,
		// with no looper idle in between.
		activity.setContentView(new View(activity));
		assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
	}
}
