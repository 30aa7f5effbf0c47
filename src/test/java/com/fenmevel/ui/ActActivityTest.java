package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActActivityTest {

	private static PullToRefreshListView loaded(ActActivity a) {
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.lv_common);
		SignIn.until(() -> !pull.isRefreshing());
		return pull;
	}

	@Test
	public void eventOpensItsDetail() {
		ActActivity a = Robolectric.buildActivity(ActActivity.class).setup().get();
		ListView list = loaded(a).getRefreshableView();
		int row = list.getHeaderViewsCount();
		assertEquals("Latte art evening", ((ActivesVo) list.getItemAtPosition(row)).getActive_name());
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", ((ActivesVo) detail.getSerializableExtra("to_active")).getActive_id());
	}

	@Test
	public void pullDownReloadsTheEvents() {
		ActActivity a = Robolectric.buildActivity(ActActivity.class).setup().get();
		PullToRefreshListView pull = loaded(a);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(pull.isRefreshing());
		SignIn.until(() -> !pull.isRefreshing());
		assertFalse(pull.isRefreshing());
		assertEquals(1, pull.getRefreshableView().getAdapter().getCount() - pull.getRefreshableView().getHeaderViewsCount());
	}
}
