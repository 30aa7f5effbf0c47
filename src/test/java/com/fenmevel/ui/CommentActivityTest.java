/*
 * Drives the article comment screen and the event message screen through Robolectric against the
 * server that the app's network code reaches. open() loads page 1 of user 1's timeline with
 * UserTimelineAsynTask and starts CommentActivity on its first article, so each comment test needs
 * that page to be non-empty. Sends are confirmed by waiting on a toast or on the activity
 * finishing, and then the stored or returned data is read back.
 */
package com.fenmevel.ui;

import static com.fenmevel.SignIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.model.CommentVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.view.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Comments on an article (CommentActivity) and a message left on an event (SendCommentActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/**
	 * Returns a new, fully set-up activity on each call. The first test calls it twice, so the
	 * second instance loads its comments from the server again instead of reusing the first one's
	 * list.
	 */
	static CommentActivity open() throws Exception {
		List<InfoVo> infos = UiWait.run(new UserTimelineAsynTask(), "user_id", "1", "page", "1");
		return Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("info", infos.get(0))).setup().get();
	}

	@Test
	public void createsACommentThatIsShownNextTime() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		CommentActivity a = open();
		((EditText) a.findViewById(R.id.et_message)).setText("Nice cup");
		a.findViewById(R.id.btn_send).performClick();
		idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The pull-to-refresh list puts its headers before the comments, so position
		// getHeaderViewsCount() is the first real comment. The wait below keeps the check from
		// reading a list that so far holds only headers.
		ListView shown = ((PullToRefreshListView) open().findViewById(R.id.lv_comment)).getRefreshableView();
		idleUntil(() -> shown.getCount() > shown.getHeaderViewsCount());
		assertEquals("Nice cup", ((CommentVo) shown.getItemAtPosition(shown.getHeaderViewsCount())).getContent());
	}

	@Test
	public void refusesAnEmptyComment() throws Exception {
		// Nobody is signed in and no text was typed. The toast is read with no idling, so the
		// empty check runs on the click itself, before any request is sent.
		open().findViewById(R.id.btn_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavesAMessageOnAnEvent() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		SendCommentActivity a = Robolectric.buildActivity(SendCommentActivity.class, new Intent().putExtra("active_id", "1")).setup().get();
		((EditText) a.findViewById(R.id.et_content)).setText("See you there");
		// Attaches a 400x300 album JPEG whose EXIF marks it as turned 90 degrees. The img_url
		// check below expects the swapped 300x400 size.
		LeaveMsgListActivityTest.pickTurnedAlbumPhoto(a);
		a.findViewById(R.id.btn_publish).performClick();
		// Publishing ends by setting a result and finishing, so isFinishing means the result
		// intent is ready to read.
		idleUntil(a::isFinishing);
		Intent result = Shadows.shadowOf(a).getResultIntent();
		ActiveQuestionsVo sent = (ActiveQuestionsVo) result.getSerializableExtra("active_question");
		assertEquals("See you there", sent.getMessage());
		assertTrue(sent.getImg_url(), sent.getImg_url().contains("_size300x400."));
	}
}
