/*
 * Robolectric tests of PlayActivity's four ViewPager pages (information, recommendation, events
 * and ranking) and of its banner Gallery. They run against a live server reached through
 * NetConfig. idle() drives the main looper and the shadowed clock until a condition holds, since
 * lists fill from background requests. list() combines idle() with a page switch to return a
 * filled list. clicks() reads a game's click count straight from the server so a test can compare
 * it before and after a tap.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevel.R;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.model.PlayBean;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	/** Idles with the clock running (the banner's Gallery scrolls until its animation time has passed), at most ~5 s. */
	static void idle(BooleanSupplier done) {
		// The deadline uses real wall-clock time, not the shadowed clock, so a condition that
		// never holds ends the wait after about 5 s.
		long end = System.currentTimeMillis() + 5000;
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		do {
			// Each pass runs at most 5000 queued tasks and advances the shadowed clock 5 ms before
			// each one, so up to 25 s of simulated time. It stops early once the looper has
			// nothing left to run.
			for (int i = 0; i < 5000 && !l.isIdle(); i++) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(5));
				l.runOneTask();
			}
			try {
				// The real 50 ms pause lets background threads, such as network requests, post
				// their results before the condition is checked again.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
	}

	/**
	 * Kept so that leave() can pause the same activity that start() built; every test calls
	 * start() first.
	 */
	private ActivityController<PlayActivity> controller;

	/** The information page's banner thread keeps advancing its Gallery while the screen is not paused. */
	@After
	public void leave() {
		controller.pause();
	}

	private PlayActivity start() {
		controller = Robolectric.buildActivity(PlayActivity.class).setup();
		return controller.get();
	}

	static ListView list(PlayActivity a, int page, int id) {
		((ViewPager) a.findViewById(R.id.play_Pager)).setCurrentItem(page, false);
		// A page's views exist only once the pager has inflated it, so the wait for the id comes
		// before any cast.
		idle(() -> a.findViewById(id) != null);
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// The condition is more than 1 rather than more than 0 because the footer row counts too;
		// the recommendation test's count of 2 is one game plus that footer.
		idle(() -> lv.getCount() > 1);
		return lv;
	}

	static int clicks(String id) {
		// Performs a GET of the server's info_list and scans its "list" array for the entry whose
		// "id" matches. It returns -1 when none does, so a missing game fails the comparison in
		// the caller.
		for (Object g : JSON.parseObject(NetUtil.getJsonStr2Get(NetConfig.SERVER_URL + "/games/info_list")).getJSONArray("list")) {
			if (id.equals(((JSONObject) g).getString("id"))) {
				return ((JSONObject) g).getIntValue("click_count");
			}
		}
		return -1;
	}

	@Test
	public void informationListOpensTheGameAndCountsTheClick() {
		PlayActivity a = start();
		ListView lv = list(a, 0, R.id.inf_listView);
		// The game is read at position 1 of the information list, and the click below uses the
		// same position and id.
		assertEquals("Puzzle Rush", ((PlayBean) lv.getItemAtPosition(1)).getTitle());
		int before = clicks("1");
		lv.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the whole list plus an "index"; reading the list at that
		// index must give back the tapped game.
		assertEquals("Puzzle Rush", ((ArrayList<PlayBean>) next.getSerializableExtra("infList")).get(next.getIntExtra("index", -1)).getTitle());
		// With a condition that is never true, idle runs for its full ~5 s, so the click-count
		// request has finished before the count is read again.
		idle(() -> false);
		assertEquals(before + 1, clicks("1"));
	}

	@Test
	public void focusBannerOpensTheEventItPointsTo() {
		PlayActivity a = start();
		Gallery banner = (Gallery) a.findViewById(R.id.inf_gallery);
		// String.valueOf turns a null read from the "playADJson" cache into "null", so the wait
		// keeps going instead of throwing until the cached banner data holds the expected entry.
		idle(() -> banner.getAdapter() != null && String.valueOf(Utils.readJsonFromLocal(a, "playADJson")).contains("2_1"));
		banner.performItemClick(null, 1, banner.getAdapter().getItemId(1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Play night", ((PlayActivitysVo) next.getSerializableExtra("to_active")).getTitle());
	}

	@Test
	public void focusBannerOpensItsGameWithTitleAndItIsShared() throws Exception {
		PlayActivity a = start();
		Gallery banner = (Gallery) a.findViewById(R.id.inf_gallery);
		idle(() -> banner.getAdapter() != null && Utils.readJsonFromLocal(a, "playADJson").contains("1_0"));
		banner.performItemClick(null, 0, banner.getAdapter().getItemId(0));
		// The detail screen is built from the very intent the banner tap started, so it sees the
		// same extras.
		PlayDetailActivity d = Robolectric.buildActivity(PlayDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		UiWait.until(() -> d.findViewById(R.id.tv_article_title) != null);
		assertEquals("Puzzle Rush", PlayDetailsTest.text(d, R.id.tv_article_title));
		// Clears earlier toasts so the wait below matches only the one raised by this share.
		ShadowToast.reset();
		PlayDetailsTest.share(d, R.id.layout_weixin);
		UiWait.until(() -> "已分享至微信".equals(ShadowToast.getTextOfLatestToast()));
		PlayDetailsTest.shareToWeibo(d);
	}

	@Test
	public void recommendationTabListsItsGamesAndOpensOne() {
		PlayActivity a = start();
		ListView lv = list(a, 1, R.id.recom_list);
		a.findViewById(R.id.rec_pho_btn).performClick();
		// The button changes what the recommendation list shows; the wait lasts until Tiny Racer
		// is first.
		idle(() -> "Tiny Racer".equals(((PlayBean) lv.getItemAtPosition(0)).getTitle()));
		assertEquals(2, lv.getCount()); // one game of type 4 and the end footer
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The recommendation tab opens its detail with type 2 and passes its list under
		// "recommList".
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals("Tiny Racer", ((ArrayList<PlayBean>) next.getSerializableExtra("recommList")).get(0).getTitle());
	}

	@Test
	public void eventsTabOpensTheEvent() {
		PlayActivity a = start();
		ListView lv = list(a, 2, R.id.lv_common);
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActDetailActivity.class.getName(), next.getComponent().getClassName());
		// Item 0 of the events tab is the event with id "101", passed as a PlayActivitysVo under
		// "to_active".
		assertEquals("101", ((PlayActivitysVo) next.getSerializableExtra("to_active")).getId());
	}

	@Test
	public void rankingListIsOrderedByScore() {
		PlayActivity a = start();
		ListView lv = list(a, 3, R.id.list_listView);
		// Puzzle Rush must come before Tiny Racer on the ranking page.
		assertEquals("Puzzle Rush", ((PlayBean) lv.getItemAtPosition(0)).getTitle());
		assertEquals("Tiny Racer", ((PlayBean) lv.getItemAtPosition(1)).getTitle());
	}
}
