/*
 * Simulates a downward drag on a bare PullToRefreshListView inside a plain Activity. It checks
 * that the pull scrolls the header into view and that release calls onRefresh once.
 * onRefreshComplete then clears the refreshing state and scrolls back to 0. Touch events are built
 * by hand with MotionEvent.obtain, and the main looper is idled so layout and the closing scroll
 * can run.
 */
package com.fenmevel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

	@Test
	public void pullPastHeaderCallsOnRefreshAndCompletes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		// A one-element array lets the anonymous listener count calls, since captured locals must
		// be effectively final.
		final int[] calls = { 0 };
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}
		});

		long t = SystemClock.uptimeMillis();
		// Down at y=10, then a move every 40 px up to y=600, a pull of 590 px.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// A negative scroll means the view has been pulled down to show the header.
		assertTrue(view.getScrollY() < 0);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));

		assertEquals(1, calls[0]);
		assertTrue(view.isRefreshing());
		view.onRefreshComplete();
		// One second of looper time lets the scroll back to 0 finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(view.isRefreshing());
		assertEquals(0, view.getScrollY());
	}
}
