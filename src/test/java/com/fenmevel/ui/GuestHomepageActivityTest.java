/*
 * Exercises another user's page and the follow screens it leads to, using new accounts from the
 * register-and-sign-in helper so each test controls who follows whom. post sends a RequestVo form
 * with NetUtil.post as whoever is signed in, account registers and switches the session, and page
 * opens GuestHomepageActivity and waits for the author name to load. follow and rows hold the
 * common waits: the toast after a toggle, and a list reaching an exact number of rows past its
 * headers. The session is global, so the order of account calls decides which user each later
 * request acts as.
 */
package com.fenmevel.ui;

import static com.fenmevel.SignIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.db.UserDao;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.view.IndexBar;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Another user's page and the people screens it leads to: followers, followed, their search, contacts. */
@RunWith(RobolectricTestRunner.class)
public class GuestHomepageActivityTest {

	/**
	 * kv is read as key, value pairs, so its length must be even.
	 */
	static RequestVo post(String url, String... kv) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.requestDataMap = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			vo.requestDataMap.put(kv[i], kv[i + 1]);
		}
		NetUtil.post(vo);
		return vo;
	}

	/** Signs in (in place of whoever was) as name@example.com, registered on first use; its user_id. */
	static String account(String name) {
		// The registration answer is not checked, so a repeat call with a known name only signs in
		// again. The mutual-follow test relies on this to switch back to first.
		post(NetConfig.REGISTER_URL, "username", name, "email", name + "@example.com", "password", "secret1");
		SignIn.as(name + "@example.com", "secret1");
		// Reads the user id from the preferences that SignIn.as fills. It is null if none was
		// stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE).getString("user_id", null);
	}

	static GuestHomepageActivity page(String userId) throws Exception {
		GuestHomepageActivity a = Robolectric.buildActivity(GuestHomepageActivity.class,
				new Intent().putExtra("user_id", userId)).setup().get();
		TextView name = a.findViewById(R.id.iv_author_name);
		// The author name filling in marks the profile request as answered.
		idleUntil(() -> name.length() > 0);
		return a;
	}

	/** Taps the follow toggle; the answer's toast. */
	static String follow(View toggle) throws Exception {
		// Resets first so the wait sees this click's toast and not one left by an earlier call.
		ShadowToast.reset();
		toggle.performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows (past a header) a tab or screen lists once loaded. */
	static ListView rows(Activity a, int tab, int rows) throws Exception {
		// tab 0 means the list is already on screen and no tab needs tapping.
		if (tab != 0) {
			a.findViewById(tab).performClick();
		}
		ListView lv = a.findViewById(android.R.id.list);
		// Header rows are not counted: rows 1 with one header means an adapter count of 2.
		idleUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() == rows);
		assertEquals(rows, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		return lv;
	}

	@Test
	public void showsHisTimelineGoodsAndShops() throws Exception {
		String rater = account("rater");
		// rater, who is signed in now, scores article 3 with 5. That is what rater's purchase tab
		// is later expected to list as its single row.
		post(NetConfig.FLOWERS_URL, "info_id", "3", "score", "5");
		GuestHomepageActivity shop = page("2");
		assertEquals("Corner Shop", ((TextView) shop.findViewById(R.id.iv_author_name)).getText().toString());
		rows(shop, R.id.layout_article_count, 1);
		// With one header at position 0, the shops sit at 1 and 2, so position 2 is the second
		// shop. Its click must start ShopDetailActivity.
		rows(shop, R.id.layout_shop_count, 2).performItemClick(null, 2, 2);
		assertEquals(ShopDetailActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		rows(page(rater), R.id.layout_purchase_count, 1);
	}

	@Test
	public void followUnfollowThenChatAndContactsOnceMutual() throws Exception {
		// Both accounts are created, and second is the one signed in after this line.
		String first = account("first"), second = account("second");
		GuestHomepageActivity a = page(first);
		View toggle = a.findViewById(R.id.iv_subscibe);
		assertEquals(a.getString(R.string.create_friendship_success), follow(toggle));
		assertEquals(a.getString(R.string.destroy_friendship_success), follow(toggle));
		// The toggle alternates between follow, unfollow and follow again, so second ends up
		// following first without being followed back.
		follow(toggle);
		a.findViewById(R.id.layout_message_count).performClick();
		// Chat needs a mutual follow, so nothing starts while only second follows first.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// Switches back to first, who then follows second and makes the follow mutual.
		account("first");
		GuestHomepageActivity b = page(second);
		follow(b.findViewById(R.id.iv_subscibe));
		b.findViewById(R.id.layout_message_count).performClick();
		assertEquals(second, ((UserVo) shadowOf(b).getNextStartedActivity().getSerializableExtra("to_user")).getUser_id());

		ContactsActivity c = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView lv = c.findViewById(R.id.lv_contacts);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		long t = SystemClock.uptimeMillis();
		// The y position of the bar's index view 19 becomes the touch's y coordinate. The popup is
		// expected to show S, the initial of second.
		int s = ((IndexBar) c.findViewById(R.id.layout_indexbar)).getIndexViews()[19].getIndex();
		c.findViewById(R.id.layout_index_touch).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, s, 0));
		// The letter popup is added through the window manager, so it is found among the shadow
		// window manager's views and not in the activity's tree.
		ShadowWindowManagerImpl wm = Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE));
		assertEquals("S", ((TextView) wm.getViews().stream()
				.filter(v -> v instanceof TextView).findFirst().get()).getText().toString());
		lv.performItemClick(null, 0, 0);
		assertEquals(second, ((UserVo) shadowOf(c).getNextStartedActivity().getSerializableExtra("to_user")).getUser_id());
		// unfollowing a mutual follower takes him off the contacts kept on the phone
		follow(b.findViewById(R.id.iv_subscibe));
		// The contacts count is read right after the unfollow toast, so the local removal is done
		// by then.
		assertEquals(0, UserDao.queryContacts().size());
	}

	@Test
	public void followersFollowedAndTheSearchAmongThem() throws Exception {
		// fan is signed in after this line, so the next follow makes fan follow star.
		String star = account("star"), fan = account("fan");
		follow(page(star).findViewById(R.id.iv_subscibe));
		SubsActivity subs = Robolectric.buildActivity(SubsActivity.class, new Intent().putExtra("USER_ID", star)).setup().get();
		// Only checks that SubsActivity builds its TAB2 spec for the given USER_ID.
		assertEquals("TAB2", shadowOf(subs.getTabHost()).getSpecByTag("TAB2").getTag());

		FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class, new Intent().putExtra("USER_ID", star)).setup().get();
		rows(followers, 0, 1).performItemClick(null, 0, 0);
		assertEquals(fan, shadowOf(followers).getNextStartedActivity().getStringExtra("user_id"));

		FollowedActivity followed = Robolectric.buildActivity(FollowedActivity.class, new Intent().putExtra("USER_ID", fan)).setup().get();
		// Child 1 is the first data row after the header. Its toggle is kept and tapped after the
		// search intent is captured.
		View toggle = rows(followed, 0, 1).getChildAt(1).findViewById(R.id.iv_subscribe);
		followed.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(followed).getNextStartedActivity();
		// The search screen receives the followed list as its friends extra, with star first.
		assertEquals(star, ((List<UserVo>) search.getSerializableExtra("friends")).get(0).getUser_id());
		assertEquals(followed.getString(R.string.destroy_friendship_success), follow(toggle));

		// fan follows star again before the search screen is built from the saved intent.
		follow(page(star).findViewById(R.id.iv_subscibe));
		SearchFriendsResultActivity result = Robolectric.buildActivity(SearchFriendsResultActivity.class, search).setup().get();
		View none = result.findViewById(R.id.layout_no_result);
		for (String word : new String[] {"nobody", "TAR"}) {
			((EditText) result.findViewById(R.id.ev_search)).setText(word);
			result.findViewById(R.id.btn_search).performClick();
			// nobody must show the no-result view and TAR must hide it, so the search matches star
			// regardless of case.
			idleUntil(() -> (none.getVisibility() == View.VISIBLE) == word.equals("nobody"));
		}
		((ListView) result.findViewById(R.id.lv_friendslist)).performItemClick(null, 0, 0);
		// The found row opens star's page and passes his id as user_id.
		assertEquals(star, shadowOf(result).getNextStartedActivity().getStringExtra("user_id"));
	}
}
