/*
 * Follows the path from the Discovery screen's live tile into LiveActActivity and checks its
 * pager, its list and its right-hand filter panel. ad searches a view tree for the
 * DiscoveryImageView with a given item id, and rows counts a list's data rows without headers or
 * footers. The Discovery screen is torn down before the checks, and the test asserts that its
 * message receiver is unregistered.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.view.COSlidingMenu;
import com.fenmevel.view.COSlidingState;
import com.fenmevel.view.DiscoveryImageView;
import com.fenmevel.view.PlayPager;
import com.fenmevel.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveActActivityTest {

	private static View ad(View v, int itemId) {
		// The view itself is checked first, then each child in turn, depth first, until a match is
		// found. The result is null if nothing matches.
		View found = v instanceof DiscoveryImageView && ((DiscoveryImageView) v).getItemId() == itemId ? v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = ad(((ViewGroup) v).getChildAt(i), itemId);
		}
		return found;
	}

	private static int rows(LiveActActivity a) {
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.live_main_list_lv)).getRefreshableView();
		// Header and footer views are part of the adapter count, so both are subtracted: a count
		// of 4 with one header and one footer is 2 rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void openedFromDiscoveryItShowsItsPagesAndTheSidePanelNarrowsTheList() throws Exception {
		ActivityController<DiscoveryActivity> screen = Robolectric.buildActivity(DiscoveryActivity.class).setup();
		final DiscoveryActivity discovery = screen.get();
		UiWait.until(() -> ad(discovery.getWindow().getDecorView(), 3) != null); // the catalogue's live ad
		ad(discovery.getWindow().getDecorView(), 3).performClick();
		// The live screen is built from the intent Discovery started, so it gets whatever extras
		// the tile click set.
		ActivityController<LiveActActivity> live = Robolectric.buildActivity(LiveActActivity.class, shadowOf(discovery).getNextStartedActivity()).setup();
		final LiveActActivity a = live.get();
		screen.pause().stop().destroy(); // its banner timer stops with it, and its message receiver is gone
		assertTrue(shadowOf(a.getApplication()).getReceiversForIntent(new Intent("message_receive_action")).stream()
				.noneMatch(r -> r.getClass().getName().startsWith(DiscoveryActivity.class.getName())));
		assertEquals(2, ((PlayPager) a.findViewById(R.id.pager)).getAdapter().getCount()); // "Coffee" and "全部"
		UiWait.until(() -> rows(a) == 2);

		// The right button slides the menu to its right panel.
		a.findViewById(R.id.btn_right_function).performClick();
		COSlidingMenu menu = (COSlidingMenu) a.findViewById(R.id.slidingMenu);
		assertEquals(COSlidingState.SHOWRIGHT, menu.getCurrentUIState());
		((ListView) a.findViewById(R.id.live_right_lv)).performItemClick(null, 1, 1); // "Guides"
		// Choosing a filter closes the panel and reloads the list, which then shows fewer rows.
		assertEquals(COSlidingState.SHOWCENTER, menu.getCurrentUIState());
		UiWait.until(() -> rows(a) == 1);

		// turned: the pages the system rebuilds load their lists again
		live.recreate();
		// recreate destroys and rebuilds the activity, so the rows are read from the new instance
		// that live.get() returns.
		UiWait.until(() -> rows(live.get()) > 0);
	}
}
