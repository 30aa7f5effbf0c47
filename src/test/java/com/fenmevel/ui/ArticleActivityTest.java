package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.InfoVo;
import com.fenmevel.task.ShowMyFavoriteAsynTask;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.NetUtil;
import com.fenmevel.view.MyMediaPlay;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	/** The article pages a caller (a user's homepage) passes: that user's timeline from the stand-in. */
	static ArticleActivity open(String userId, int position) throws Exception {
		List<InfoVo> infos = new ArrayList<InfoVo>();
		infos.addAll(UiWait.<List<InfoVo>>run(new UserTimelineAsynTask(), "user_id", "1", "page", "1"));
		infos.addAll(UiWait.<List<InfoVo>>run(new UserTimelineAsynTask(), "user_id", "2", "page", "1"));
		Intent intent = new Intent().putExtra("ARTICLE_LISTS", (Serializable) infos).putExtra("ARTICLE_POSITION", position)
				.putExtra("ARTICLE_USER_ID", userId);
		return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
	}

	static int star(ArticleActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.btn_collect_article)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesOnToTheNextArticleWithItsOwnButtons() throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		ArticleActivity a = open("1", 0);
		assertEquals(R.drawable.btn_delete_selector, star(a)); // own article
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
		UiWait.until(() -> star(a) == R.drawable.btn_unfavor_selector); // the shop's article
	}

	@Test
	public void favouritesAndUnfavourites() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		ArticleActivity a = open("2", 2);
		a.findViewById(R.id.btn_collect_article).performClick();
		UiWait.until(() -> star(a) == R.drawable.btn_favor_selector);
		List<InfoVo> favs = UiWait.run(new ShowMyFavoriteAsynTask(), "user_id", "3", "page", "1");
		assertEquals("3", favs.get(0).getInfo_id());
		a.findViewById(R.id.btn_collect_article).performClick();
		UiWait.until(() -> star(a) == R.drawable.btn_unfavor_selector);
		assertTrue(UiWait.<List<InfoVo>>run(new ShowMyFavoriteAsynTask(), "user_id", "3", "page", "1").isEmpty());
	}

	@Test
	public void favouriteWithoutSignInOpensLogin() throws Exception {
		ArticleActivity a = open("2", 2);
		a.findViewById(R.id.btn_collect_article).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentsOpenForOwnArticle() throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		ArticleActivity a = open("1", 0);
		a.findViewById(R.id.btn_comment).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((InfoVo) next.getSerializableExtra("info")).getAuthor_id());
	}

	@Test
	public void sharesThroughThePopMenu() throws Exception {
		ArticleActivity a = open("1", 1);
		a.findViewById(R.id.btn_share).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_xlqtx).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("新浪微博", next.getStringExtra("platform"));
		assertEquals("1", ((InfoVo) next.getSerializableExtra("info")).getAuthor_id());
	}

	@Test
	public void opensPicturesAndPlaysAudio() throws Exception {
		File amr = File.createTempFile("voice3", ".amr");
		Files.write(amr.toPath(), "#!AMR\n".getBytes());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<InfoVo> one = UiWait.run(new UserTimelineAsynTask(), "user_id", "2", "page", "1");
		one.get(0).setAudio_url(NetUtil.uploadAudio(amr.getPath()));
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("ARTICLE_LISTS", (Serializable) one)).setup().get();
		a.findViewById(R.id.iv_pic).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BigImgViewPagerActivity.class.getName(), next.getComponent().getClassName());
		a.findViewById(R.id.layout_play_audio).performClick();
		UiWait.until(() -> MyMediaPlay.getInstance().isPlaying());
	}
}
