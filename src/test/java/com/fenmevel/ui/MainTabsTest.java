/*
 * Runs MainTabActivity and its four tab screens through Robolectric, with the SameTabKept shadow
 * on TabHost. The tests cover the login prompt, start-up uploads, message notifications, the flip
 * feed, Discovery, events and the user center. Each test builds its screen through start, which
 * first stops any running banner timer and then keeps the controller, and the @After hook pauses,
 * stops and destroys that controller. Helpers read a started intent's short class name, collect
 * the views of one type from a tree, simulate a vertical drag and read back what the server
 * recorded. The favourites test removes its favourite at the end.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.MessageVo;
import com.fenmevel.service.UpdateService;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.Utils;
import com.fenmevel.view.DiscoveryImageView;
import com.fenmevel.view.FlipView;
import com.fenmevel.view.PullToRefreshBase;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The main tabs: MainTabActivity and its four screens, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTabsTest.SameTabKept.class)
public class MainTabsTest {

	/** Robolectric's TabHost with Android's rule that choosing the tab already shown does nothing. */
	@Implements(TabHost.class)
	public static class SameTabKept extends ShadowTabHost {
		@Implementation
		@Override
		protected void setCurrentTabByTag(String tag) {
			// The tag is compared with the current one before delegating, so selecting the current
			// tab again never reaches the tab-change handling.
			if (!tag.equals(getCurrentTabTag())) {
				super.setCurrentTabByTag(tag);
			}
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE. These are the preferences where the app keeps the signed-in user.
	 */
	private final SharedPreferences userSp = app.getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
	/**
	 * Holds the controller of the most recent start, for leave to tear down. A second start in the
	 * same test replaces it.
	 */
	private ActivityController<? extends Activity> screen;

	private <T extends Activity> T start(Class<T> type) {
		AdPlatform.initADSdk().stopBunner(); // a Discovery screen left resumed elsewhere keeps the banner timer running
		screen = Robolectric.buildActivity(type).setup();
		return type.cast(screen.get());
	}

	/** Pausing stops Discovery's banner timer (its Gallery fling never ends on a paused clock); destroying detaches the banner. */
	@After
	public void leave() {
		screen.pause().stop().destroy();
	}

	private static String target(Intent i) {
		// Short class names are relative to the app package, so they read like .ui.LoginActivity.
		return i.getComponent().getShortClassName();
	}

	/**
	 * Walks the tree depth first, appending every match with parents before their children, and
	 * returns found so calls can be chained.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten moves, 50 ms apart, cover the distance in equal steps, with the release at 600 ms.
		// For drag(pull, 10, 600), each step is 59 pixels.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static String records(String kind) {
		// A plain GET. Its response text is searched by the tests for what was uploaded.
		return NetUtil.getJsonStr2Get(NetConfig.SERVER_URL + "/stand_in/records?kind=" + kind);
	}

	@Test
	public void tabsHoldTheFourScreensAndUserTabAsksForLogin() throws Exception {
		TabHost host = start(MainTabActivity.class).getTabHost();
		List<String> tabs = new ArrayList<String>();
		for (String tag : new String[] { "TAB1", "TAB2", "TAB3", "TAB4" }) {
			// Each tab spec's content intent names the activity shown in that tab.
			tabs.add(target(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent()));
		}
		assertEquals("[.ui.FlipActivity, .ui.DiscoveryActivity, .ui.ActActivity, .ui.UserCenterActivity]", tabs.toString());
		assertEquals("TAB2", host.getCurrentTabTag());
		// While signed out, choosing TAB4 leaves the host on TAB2 and starts LoginActivity
		// instead.
		host.setCurrentTabByTag("TAB4");
		assertEquals("TAB2", host.getCurrentTabTag());
		assertEquals(".ui.LoginActivity", target(shadowOf(screen.get()).getNextStartedActivity()));
	}

	@Test
	public void storedAccountLogsInAndStartsWebsocket() throws Exception {
		// With stored credentials, the tab activity signs in by itself when it starts.
		userSp.edit().putString("user_mail", "daily@fenmevel.test").putString("password", "daily123").commit();
		TabHost host = start(MainTabActivity.class).getTabHost();
		assertEquals(WebsocketService.class.getName(), shadowOf(screen.get()).getNextStartedService().getComponent().getClassName());
		// user_id appears in the preferences only once the login answer is stored, and after that
		// TAB4 can be chosen.
		UiWait.until(() -> "1".equals(userSp.getString("user_id", null)));
		host.setCurrentTabByTag("TAB4");
		assertEquals("TAB4", host.getCurrentTabTag());
	}

	@Test
	public void storedAnalysisAndExceptionReachTheServer() throws Exception {
		File dir = Utils.getDiskCacheDir(app, "exception");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "crash1.txt"))) {
			w.write("java.lang.IllegalStateException: boom");
		}
		SharedPreferences stack = app.getSharedPreferences(Constant.STACK_PREFERENCES, 0);
		// lastCallstack names the crash file in the exception cache directory that the start-up
		// upload sends.
		stack.edit().putString("lastCallstack", "crash1.txt").commit();
		start(MainTabActivity.class);
		// Closing the first start keeps that session's analysis, which the second start uploads
		// along with the crash.
		screen.pause().stop().destroy(); // the session's analysis is kept
		start(MainTabActivity.class); // the next start sends it
		// isUploaded marks the crash as sent. recommend_count is looked for in the recorded
		// analysis.
		UiWait.until(() -> stack.getBoolean("isUploaded", false) && records("analysis").contains("recommend_count"));
		assertTrue(records("exception").contains("IllegalStateException: boom"));
	}

	@Test
	public void newMessageInBackgroundNotifiesWithMsgSound() throws Exception {
		MainTabActivity a = start(MainTabActivity.class);
		// An empty process list makes the app look as if it is in the background, so the message
		// turns into a notification.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		MessageVo msg = new MessageVo();
		msg.setMaintype("0");
		msg.setFrom("{\"user_id\":\"2\",\"username\":\"Corner Shop\"}");
		// Maintype "0" and a from JSON naming user 2 make up the message the tab activity's
		// receiver handles.
		a.sendBroadcast(new Intent("message_receive_action").putExtra("msg", msg));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		UiWait.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The notification sound URI contains the raw resource id, so the id is pinned first to
		// keep the expected string valid.
		assertEquals(2131034112, R.raw.msg);
		assertEquals("android.resource://com.fenmevel/2131034112", shadowOf(nm).getAllNotifications().get(0).sound.toString());
	}

	@Test
	public void flipFeedReloadsOnPullBackAndATileOpensItsArticles() throws Exception {
		FlipActivity a = start(FlipActivity.class);
		TextView first = (TextView) a.findViewById(R.id.tv_layout01_first);
		UiWait.until(() -> first.getText().length() > 0);
		FlipView flip = (FlipView) a.findViewById(R.id.flip_view);
		Object before = flip.getAdapter();
		// Dragging from 10% to 90% of the height pulls the feed back from its top.
		drag(flip, flip.getHeight() * 0.1f, flip.getHeight() * 0.9f);
		// The reload is detected by the adapter being replaced, compared by identity.
		UiWait.until(() -> flip.getAdapter() != before);
		a.findViewById(R.id.iv_layout01_first).performClick();
		// The tile's activity starts later, so peek waits for it without taking it off the queue.
		UiWait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(".ui.ArticleActivity", target(article));
		String title = ((TextView) a.findViewById(R.id.tv_layout01_first)).getText().toString();
		// The first article passed on is the one whose title the tile shows.
		assertEquals(title, ((List<InfoVo>) article.getSerializableExtra("ARTICLE_LISTS")).get(0).getTitle());
	}

	@Test
	public void discoveryBannerAndGridOpenTheirTargets() throws Exception {
		AdPlatform.initADSdk().welcomePage(app); // as the app's start does: caches the banner ads
		// The wait for the cached image file means the banner ads are on disk before Discovery
		// starts.
		UiWait.until(() -> new File(Utils.getDiskCacheDir(app, "ImageCache4AD"), "3202.jpg").exists());
		DiscoveryActivity a = start(DiscoveryActivity.class);
		View root = a.getWindow().getDecorView();
		// Six tiles are shown once the grid has loaded.
		UiWait.until(() -> find(root, DiscoveryImageView.class, new ArrayList<DiscoveryImageView>()).size() == 6);
		// A large position is passed to the banner Gallery's click, and the test expects it to
		// open the share page of ad 3201.
		find(root, Gallery.class, new ArrayList<Gallery>()).get(0).performItemClick(null, 1000, 0);
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("URL").endsWith("/info_share/ad/3201"));
		List<String> opened = new ArrayList<String>();
		for (DiscoveryImageView tile : find(root, DiscoveryImageView.class, new ArrayList<DiscoveryImageView>())) {
			tile.performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			// Query strings are cut off, so only the path of a URL extra is compared.
			opened.add(target(next) + (next.hasExtra("URL") ? " " + next.getStringExtra("URL").split("\\?")[0] : ""));
		}
		assertEquals("[.ui.GuestHomepageActivity, .ui.GuestHomepageActivity, .ui.ActDetailActivity, .ui.ArticleActivity, "
				+ ".ui.LiveActActivity, .ui.WebsiteActivity " + NetConfig.SERVER_URL + "/info_share/cafemap]", opened.toString());
	}

	@Test
	public void discoveryOffersTheNewerVersion() throws Exception {
		DiscoveryActivity a = start(DiscoveryActivity.class);
		// The newer-version prompt appears only after the version check answers.
		UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bug fixes", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UiWait.until(() -> shadowOf(a).peekNextStartedService() != null);
		Intent update = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// Accepting the prompt starts UpdateService with the apk's download URL.
		assertTrue(update.getStringExtra("downloadUrl").endsWith("/info_share/fenmevel.apk"));
	}

	@Test
	public void eventsReloadOnPullAndAnEventOpensItsDetail() throws Exception {
		ActActivity a = start(ActActivity.class);
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) a.findViewById(R.id.lv_common);
		// Waits for the first load to end, so the drag starts a new refresh instead of landing on
		// one already running.
		UiWait.until(() -> !pull.isRefreshing());
		drag(pull, 10, 600);
		// The refresh is already running once the drag is released, before any idling.
		assertTrue(pull.isRefreshing());
		UiWait.until(() -> !pull.isRefreshing());
		ListView list = pull.getRefreshableView();
		// The first event sits right after the header rows.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(".ui.ActDetailActivity", target(detail));
		assertEquals("Latte art evening", ((com.fenmevel.model.ActivesVo) detail.getSerializableExtra("to_active")).getActive_name());
	}

	/** Opens a tab of the own page (articles or favourites) and returns the titles it lists. */
	private static List<String> tab(UserCenterActivity a, int tabId) throws Exception {
		a.findViewById(tabId).performClick();
		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) a.findViewById(R.id.lv_article);
		UiWait.until(() -> !pull.isRefreshing());
		ListView list = pull.getRefreshableView();
		List<String> titles = new ArrayList<String>();
		// Skips the header and footer rows and reads each item in between as an InfoVo.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((InfoVo) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void userCenterListsOwnArticlesAndFavourites() throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		favourite(NetConfig.CREATE_FAVORITES_URL); // kept from an article of user 2, as ArticleActivity does
		UserCenterActivity a = start(UserCenterActivity.class);
		assertTrue(tab(a, R.id.layout_article_count_pin).contains("Morning coffee guide"));
		((PullToRefreshBase<ListView>) a.findViewById(R.id.lv_article)).getRefreshableView().performItemClick(null, 1, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(".ui.ArticleActivity", target(article));
		assertTrue(article.getBooleanExtra("ARTICLE_IS_MY_ARTICLE", false));
		// The collection is expected to hold only the favourite added above.
		assertEquals("[New beans in stock]", tab(a, R.id.layout_collect_count_pin).toString());
		favourite(NetConfig.DESTROY_FAVORITES_URL); // as other tests find it
	}

	private static void favourite(String url) {
		RequestVo fav = new RequestVo();
		fav.requestUrl = url;
		fav.requestDataMap = new HashMap<String, String>();
		// Both favourite calls act on article 3 as the signed-in user.
		fav.requestDataMap.put("info_id", "3");
		NetUtil.post(fav);
	}

	@Test
	public void newProfileImageIsUploadedAndKept() throws Exception {
		SignIn.as("shop@fenmevel.test", "shop123");
		UserCenterActivity a = start(UserCenterActivity.class);
		a.findViewById(R.id.iv_avata).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the album
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The picked image's content URI comes back first, and the activity then asks for a crop
		// of it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap itself in its data extra, 150x150 here.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// avata_url in the preferences changes only after the upload answers with a URL on the
		// picture server.
		UiWait.until(() -> userSp.getString("avata_url", "").startsWith(NetConfig.PIC_SERVER_URL + "/media/pic/"));
	}

	@Test
	public void userCenterEntriesOpenTheirScreens() throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		UserCenterActivity a = start(UserCenterActivity.class);
		List<String> opened = new ArrayList<String>();
		// Each click's started intent is taken off the queue, so every entry's intent is read on
		// its own.
		for (int id : new int[] { R.id.btn_back, R.id.btn_setting, R.id.layout_notification, R.id.layout_subscription_count_pin,
				R.id.layout_contact, R.id.layout_invite, R.id.layout_search }) {
			a.findViewById(id).performClick();
			opened.add(target(shadowOf(a).getNextStartedActivity()));
		}
		assertEquals("[.ui.PublishActivity, .ui.SettingActivity, .ui.NotificationActivity, .ui.SubsActivity, "
				+ ".ui.ContactsActivity, .ui.InviteActivity, .ui.SearchResultActivity]", opened.toString());
	}
}
