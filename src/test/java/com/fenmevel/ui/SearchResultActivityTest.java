/*
 * Drives the search screen and the category screens under Robolectric, waiting with idleUntil for
 * each list to fill before reading or clicking it. The first test uses one ListView that shows
 * HotwordVo rows, then UserVo results after a search, and then hot words again with the searched
 * word first. The second follows a SortingActivity row to PlayActivity and to ClassifyActivity,
 * whose ColumnVo rows open a homepage by user_id.
 */
package com.fenmevel.ui;

import static com.fenmevel.SignIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.model.HotwordVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search with hot words, and the category screens (SortingActivity, which nothing starts, and ClassifyActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	@Test
	public void showsHotwordsSearchesUsersOpensOneAndKeepsTheWordLocally() throws Exception {
		SearchResultActivity a = Robolectric.setupActivity(SearchResultActivity.class);
		ListView lv = a.findViewById(R.id.lv_friendslist);
		// The same ListView holds hot words and search results, so the wait checks the item type
		// as well as the count; getCount() > 1 asks for at least two rows.
		idleUntil(() -> lv.getCount() > 1 && lv.getItemAtPosition(0) instanceof HotwordVo);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			words.add(((HotwordVo) lv.getItemAtPosition(i)).getName());
		}
		assertTrue(words.toString(), words.contains("coffee"));
		((EditText) a.findViewById(R.id.ev_search)).setText("Corner");
		a.findViewById(R.id.btn_search).performClick();
		// Waits until the rows have turned into UserVo results; a count alone would already pass
		// on the hot words still shown.
		idleUntil(() -> lv.getCount() > 0 && lv.getItemAtPosition(0) instanceof UserVo);
		// Clicks position 0 with no view; the expected user_id "2" is that of the first result for
		// "Corner".
		lv.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
		// A tap on the search box switches the list back to hot words, with the word just searched
		// expected at position 0.
		a.findViewById(R.id.ev_search).performClick();
		assertEquals("Corner", ((HotwordVo) lv.getItemAtPosition(0)).getName());
	}

	@Test
	public void sortingOpensACategoryWhoseColumnsOpenTheirHomepage() throws Exception {
		SortingActivity sorting = Robolectric.setupActivity(SortingActivity.class);
		ListView rows = sorting.findViewById(R.id.mlist);
		idleUntil(() -> rows.getCount() > rows.getHeaderViewsCount());
		// getView builds the first data row, just after the headers, by hand, so its two cells can
		// be clicked without laying out the list.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		row.findViewById(R.id.layout_sorting2).performClick(); // "Shops", index 7
		assertEquals(PlayActivity.class.getName(), shadowOf(sorting).getNextStartedActivity().getComponent().getClassName());
		row.findViewById(R.id.layout_sorting1).performClick(); // "Columns"
		Intent next = shadowOf(sorting).getNextStartedActivity();
		// The Intent that the Columns cell started is used to build ClassifyActivity, so it gets
		// whatever extras SortingActivity put on it.
		ClassifyActivity a = Robolectric.buildActivity(ClassifyActivity.class, next).setup().get();
		// The rows live in the ListView inside the PullToRefreshListView, and positions there
		// count its headers, so data starts at getHeaderViewsCount().
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_classify)).getRefreshableView();
		// Headers and footers are not data, so the wait needs a count beyond both.
		idleUntil(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		assertEquals("1", ((ColumnVo) lv.getItemAtPosition(lv.getHeaderViewsCount())).getUser_id());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
	}
}
