package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveActActivityTest {

	private static DiscoveryImageView find(View v, int itemId) {
		if (v instanceof DiscoveryImageView && ((DiscoveryImageView) v).getItemId() == itemId) {
			return (DiscoveryImageView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DiscoveryImageView found = find(((ViewGroup) v).getChildAt(i), itemId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void liveEventOpenedFromDiscoveryShowsItsPagesAndNarrowsByTheSidePanel() throws Exception {
		final DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		// the catalogue's fourth ad is the live event
		UiWait.until(() -> find(discovery.getWindow().getDecorView(), 3) != null);
		find(discovery.getWindow().getDecorView(), 3).performClick();
		Intent live = shadowOf(discovery).getNextStartedActivity();
		final LiveActActivity a = Robolectric.buildActivity(LiveActActivity.class, live).setup().get();

		assertEquals(2, ((PlayPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.live_main_list_lv)).getRefreshableView();
		UiWait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

		a.findViewById(R.id.btn_right_function).performClick();
		COSlidingMenu menu = (COSlidingMenu) a.findViewById(R.id.slidingMenu);
		assertEquals(COSlidingState.SHOWRIGHT, menu.getCurrentUIState());
		ListView labels = (ListView) a.findViewById(R.id.live_right_lv);
		labels.performItemClick(null, 1, 1); // "Guides"
		assertEquals(COSlidingState.SHOWCENTER, menu.getCurrentUIState());
		final ListView narrowed = ((PullToRefreshListView) a.findViewById(R.id.live_main_list_lv)).getRefreshableView();
		UiWait.until(() -> narrowed.getAdapter().getCount() - narrowed.getHeaderViewsCount() - narrowed.getFooterViewsCount() == 1);
	}
}
