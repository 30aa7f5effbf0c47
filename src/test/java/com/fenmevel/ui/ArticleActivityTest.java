/*
 * Exercises the article pager and what it opens: favourites, comments, Weibo sharing from an
 * article and from an event, the picture viewer with audio, and notifications stored in the
 * message database. Data is fetched by running the app's own tasks through UiWait.run with key and
 * value pairs, such as page 1 of user 1's timeline. start builds whatever activity an intent
 * names, which lets a test follow a chain of screens. sharesWithTheAppAddress holds the common end
 * of both share tests: it waits for the shared info to be cached locally, then publishes from the
 * share screen.
 */
package com.fenmevel.ui;

import static com.fenmevel.SignIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.db.MessageDao;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.MessageVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowActiveAsynTask;
import com.fenmevel.task.ShowMyFavoriteAsynTask;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.Utils;
import com.fenmevel.view.MyMediaPlay;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Articles: pages, favourites, comments, pictures, audio, sharing (also from an event), notifications. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	/** As a homepage opens them: the daily column's articles, then the shop's. */
	static ArticleActivity open(int position) throws Exception {
		// User 1's articles come first and user 2's follow, so the tests below treat position 0 as
		// a daily article and position 2 as the shop's.
		List<InfoVo> infos = UiWait.run(new UserTimelineAsynTask(), "user_id", "1", "page", "1");
		infos.addAll(UiWait.<List<InfoVo>>run(new UserTimelineAsynTask(), "user_id", "2", "page", "1"));
		return Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("ARTICLE_LISTS", (Serializable) infos).putExtra("ARTICLE_POSITION", position)).setup().get();
	}

	static int star(ArticleActivity a) {
		// Reads the drawable resource the collect button was last given, so tests can compare it
		// with the delete, favor and unfavor selectors.
		return shadowOf(((ImageView) a.findViewById(R.id.btn_collect_article)).getDrawable()).getCreatedFromResId();
	}

	static Activity start(Intent started) throws Exception {
		// The class named in the intent's component is loaded and checked to be an Activity
		// subclass, then built with that same intent.
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	@Test
	public void pagesOnToTheNextArticleWithItsOwnButtons() throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		ArticleActivity a = open(0);
		assertEquals(R.drawable.btn_delete_selector, star(a)); // the author's own article
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2); // the shop's article
		assertEquals(R.drawable.btn_unfavor_selector, star(a));
	}

	@Test
	public void favouritesAndUnfavourites() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		ArticleActivity a = open(2);
		a.findViewById(R.id.btn_collect_article).performClick();
		// The icon changes only after the favourite request returns, so the test idles until then
		// before querying the favourites of user 3, the signed-in play account.
		idleUntil(() -> star(a) == R.drawable.btn_favor_selector);
		// The single favourite is info 3, the article opened at position 2.
		assertEquals("3", UiWait.<List<InfoVo>>run(new ShowMyFavoriteAsynTask(), "user_id", "3", "page", "1").get(0).getInfo_id());
		a.findViewById(R.id.btn_collect_article).performClick();
		idleUntil(() -> star(a) == R.drawable.btn_unfavor_selector);
		assertTrue(UiWait.<List<InfoVo>>run(new ShowMyFavoriteAsynTask(), "user_id", "3", "page", "1").isEmpty());
	}

	@Test
	public void opensCommentsAndSharesToWeiboWithTheAppAddress() throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		// A Weibo account is set on the platform before sharing.
		ShareSDK.setAccount("SinaWeibo", "w1", "token", "weibo user", new HashMap<String, Object>());
		ArticleActivity a = open(0);
		a.findViewById(R.id.btn_comment).performClick();
		// The comment screen gets the article as info, and its author 1 is the signed-in daily
		// user.
		assertEquals("1", ((InfoVo) shadowOf(a).getNextStartedActivity().getSerializableExtra("info")).getAuthor_id());
		a.findViewById(R.id.btn_share).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_xlqtx).performClick();
		sharesWithTheAppAddress(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sharesAnEventFromItsPopMenu() throws Exception {
		ShareSDK.setAccount("SinaWeibo", "w1", "token", "weibo user", new HashMap<String, Object>());
		// The first event of page 1, with at most 10, is opened through to_active.
		ActivesVo act = UiWait.<List<ActivesVo>>run(new ShowActiveAsynTask(), "page", "1", "max", "10").get(0);
		Activity a = Robolectric.buildActivity(ActDetailActivity.class, new Intent().putExtra("to_active", act)).setup().get();
		a.findViewById(R.id.btn_share).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_xlqtx).performClick();
		sharesWithTheAppAddress(shadowOf(a).getNextStartedActivity());
	}

	/** The popup fetched the shared info; the share screen puts its Android address in the text and shares. */
	static void sharesWithTheAppAddress(Intent started) throws Exception {
		assertEquals("新浪微博", started.getStringExtra("platform"));
		// The popup caches the fetched info under SHARED_INFO; the share screen is built only
		// after that, so its text can include the address.
		idleUntil(() -> Utils.readJsonFromLocal(RuntimeEnvironment.getApplication(), "SHARED_INFO") != null);
		Activity share = start(started);
		assertTrue(((EditText) share.findViewById(R.id.tv_content)).getText().toString().contains("/info_share/android"));
		share.findViewById(R.id.btn_publish).performClick();
		idleUntil(share::isFinishing);
		// The success toast is read once the share screen has finished.
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsAndSavesPicturesAndPlaysAudio() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		// A tiny file with the AMR header is uploaded so the article has an audio URL, and the
		// media info provider makes every source report 3000 ms.
		File amr = File.createTempFile("voice3", ".amr");
		Files.write(amr.toPath(), "#!AMR\n".getBytes());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<InfoVo> daily = UiWait.run(new UserTimelineAsynTask(), "user_id", "1", "page", "1");
		// Takes whichever of the first two daily articles has two pictures, that is, an image URL
		// containing the $ separator.
		InfoVo twoPictures = daily.get(0).getImg_url().contains("$") ? daily.get(0) : daily.get(1);
		twoPictures.setAudio_url(NetUtil.uploadAudio(amr.getPath()));
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("ARTICLE_LISTS", (Serializable) Arrays.asList(twoPictures))).setup().get();
		a.findViewById(R.id.layout_play_audio).performClick();
		idleUntil(() -> MyMediaPlay.getInstance().isPlaying());
		a.findViewById(R.id.iv_pic).performClick();
		Activity big = start(shadowOf(a).getNextStartedActivity());
		((ViewPager) big.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Page index 1 of 2 shows as 2/2.
		assertEquals("2/2", ((TextView) big.findViewById(R.id.tv_num)).getText().toString());
		big.findViewById(R.id.btn_download).performClick();
		// Saving completes later, so the test waits for the toast before asserting on it.
		idleUntil(() -> big.getString(R.string.save_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(big.getString(R.string.save_suc), ShadowToast.getTextOfLatestToast());
	}

	/** A comment notification stored as WebsocketService stores what the stand-in sends; opened, then deleted. */
	@Test
	public void notificationOpensItsArticleAndIsDeleted() throws Exception {
		// maintype 1 with subtype 4 marks it as a comment notification; from names user 3, and
		// extra carries the article with info id 1.
		MessageVo m = new MessageVo();
		m.setMaintype("1");
		m.setSubtype("4");
		m.setFrom("{\"user_id\":\"3\"}");
		m.setExtra("{\"info\":{\"info_id\":\"1\",\"author_id\":\"1\",\"content2\":\"[\\\"x\\\"]\"}}");
		// getInstance is called only to create the DAO on this test's database before the static
		// insert.
		MessageRecentDao.getInstance(RuntimeEnvironment.getApplication());
		MessageRecentDao.insertMessage(m, "0", "1");
		NotificationActivity a = Robolectric.setupActivity(NotificationActivity.class);
		ListView lv = a.findViewById(R.id.lv_notification);
		// Clicking row 0 opens the article named in the extra as the single entry of
		// ARTICLE_LISTS.
		lv.performItemClick(null, 0, 0);
		assertEquals("1", ((List<InfoVo>) shadowOf(a).getNextStartedActivity().getSerializableExtra("ARTICLE_LISTS")).get(0).getInfo_id());
		// The first press of the right-hand button leads into selecting rows, each row is clicked,
		// and the second press asks to delete, which the dialog's positive button confirms.
		a.findViewById(R.id.btn_right_function).performClick();
		for (int i = 0; i < lv.getCount(); i++) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		a.findViewById(R.id.btn_right_function).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> lv.getAdapter().getCount() == 0);
		// Deleting from the screen also empties the notifications stored through MessageDao.
		assertTrue(MessageDao.queryNotification().isEmpty());
	}
}
