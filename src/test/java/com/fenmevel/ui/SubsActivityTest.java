package com.fenmevel.ui;

import static com.fenmevel.ui.GuestHomepageActivityTest.account;
import static com.fenmevel.ui.GuestHomepageActivityTest.follow;
import static com.fenmevel.ui.GuestHomepageActivityTest.page;
import static com.fenmevel.ui.GuestHomepageActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.model.UserVo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubsActivityTest {

	private static ListView list(BaseActivity a, int rows) throws Exception {
		ListView lv = a.findViewById(android.R.id.list);
		until(() -> lv.getAdapter().getCount() >= rows);
		return lv;
	}

	@Test
	public void followersFollowedAndTheSearchAmongThem() throws Exception {
		String star = account("star");
		String fan = account("fan");
		follow(page(star));

		SubsActivity subs = Robolectric.buildActivity(SubsActivity.class, new Intent().putExtra("USER_ID", star)).setup().get();
		assertEquals("TAB1", subs.getTabHost().getCurrentTabTag());
		assertEquals("TAB2", shadowOf(subs.getTabHost()).getSpecByTag("TAB2").getTag());

		FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class,
				new Intent().putExtra("USER_ID", star)).setup().get();
		list(followers, 1).performItemClick(null, 0, 0);
		assertEquals(fan, shadowOf(followers).getNextStartedActivity().getStringExtra("user_id"));

		// his own list: a search header above the rows
		FollowedActivity followed = Robolectric.buildActivity(FollowedActivity.class,
				new Intent().putExtra("USER_ID", fan)).setup().get();
		ListView lv = list(followed, 2);
		followed.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(followed).getNextStartedActivity();
		assertEquals("star", ((List<UserVo>) search.getSerializableExtra("friends")).get(0).getUsername());
		ShadowToast.reset();
		lv.getChildAt(1).findViewById(R.id.iv_subscribe).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(followed.getString(R.string.destroy_friendship_success), ShadowToast.getTextOfLatestToast());

		follow(page(star));
		SearchFriendsResultActivity result = Robolectric.buildActivity(SearchFriendsResultActivity.class, search).setup().get();
		ListView found = result.findViewById(R.id.lv_friendslist);
		View none = result.findViewById(R.id.layout_no_result);
		for (String word : new String[] {"nobody", "TAR"}) {
			((EditText) result.findViewById(R.id.ev_search)).setText(word);
			result.findViewById(R.id.btn_search).performClick();
			until(() -> (none.getVisibility() == View.VISIBLE) == word.equals("nobody"));
		}
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		assertEquals(star, shadowOf(result).getNextStartedActivity().getStringExtra("user_id"));
	}
}
