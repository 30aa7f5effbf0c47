package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.model.HotwordVo;
import com.fenmevel.model.UserVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	@Test
	public void showsTheStandInHotwords() throws Exception {
		ListView lv = Robolectric.setupActivity(SearchResultActivity.class).findViewById(R.id.lv_friendslist);
		UiWait.until(() -> lv.getCount() > 1 && lv.getItemAtPosition(0) instanceof HotwordVo);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			words.add(((HotwordVo) lv.getItemAtPosition(i)).getName());
		}
		assertTrue(words.containsAll(Arrays.asList("coffee", "records")));
	}

	@Test
	public void searchesUsersOpensOneAndKeepsTheWordLocally() throws Exception {
		SearchResultActivity a = Robolectric.setupActivity(SearchResultActivity.class);
		ListView lv = a.findViewById(R.id.lv_friendslist);
		((EditText) a.findViewById(R.id.ev_search)).setText("Corner");
		a.findViewById(R.id.btn_search).performClick();
		UiWait.until(() -> lv.getCount() > 0 && lv.getItemAtPosition(0) instanceof UserVo);
		assertEquals("2", ((UserVo) lv.getItemAtPosition(0)).getUser_id());
		lv.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
		a.findViewById(R.id.ev_search).performClick();
		assertEquals("Corner", ((HotwordVo) lv.getItemAtPosition(0)).getName());
	}
}
