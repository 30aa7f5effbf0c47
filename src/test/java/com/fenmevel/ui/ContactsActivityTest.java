package com.fenmevel.ui;

import static com.fenmevel.ui.GuestHomepageActivityTest.account;
import static com.fenmevel.ui.GuestHomepageActivityTest.follow;
import static com.fenmevel.ui.GuestHomepageActivityTest.page;
import static com.fenmevel.ui.GuestHomepageActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.UserVo;
import com.fenmevel.view.IndexBar;
import com.fenmevel.view.IndexView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Test
	public void mutualFollowersByLetterAndAChatWithOne() throws Exception {
		String alba = account("alba"), zed = account("zed"), kim = account("kim");
		follow(page(alba));
		follow(page(zed));
		account("alba");
		follow(page(kim));
		account("zed");
		follow(page(kim));
		account("kim");

		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_contacts);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("zed", ((UserVo) lv.getAdapter().getItem(1)).getUsername());

		// a touch on the bar's "Z" shows the letter over the list
		IndexBar bar = a.findViewById(R.id.layout_indexbar);
		IndexView z = bar.getIndexViews()[26];
		long t = SystemClock.uptimeMillis();
		a.findViewById(R.id.layout_index_touch).dispatchTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, z.getIndex(), 0));
		ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		TextView overlay = (TextView) wm.getViews().stream().filter(v -> v instanceof TextView).findFirst().get();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Z", overlay.getText().toString());

		lv.performItemClick(null, 1, 1);
		assertEquals(zed, ((UserVo) shadowOf(a).getNextStartedActivity().getSerializableExtra("to_user")).getUser_id());
	}
}
