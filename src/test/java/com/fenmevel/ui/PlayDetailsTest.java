/*
 * Robolectric tests that drive the detail screens through their intents rather than through the
 * lists that open them. game() and to() build the fixture game and the launching intent.
 * gamePage(), text(), share() and shareToWeibo() are also used by PlayActivityTest. Signing in
 * with SignIn.as switches the account that later server calls run under, which the comment test
 * uses to post and then reply as two different users.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.PlayActiveQuestionsVo;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.PlayComment;
import com.fenmevel.view.PullToRefreshListView;
import com.fenmevel.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game and event detail screens, their share, comment and message screens, and the WeChat entry. */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailsTest {

	static PlayBean game() {
		// Parsed with fastjson, which accepts the unquoted keys and single quotes. content2 is
		// itself a JSON array string, and its first element is what the detail page shows as the
		// content text; the author is user "3".
		return JSON.parseObject("{id:'1',title:'Puzzle Rush',content:'A fast puzzle game.',content2:'[\"Match the tiles.\"]',"
				+ "img_url:'http://127.0.0.1/img/g1_size640x360.png',user:{user_id:'3',username:'play'}}", PlayBean.class);
	}

	static Intent to(Class<? extends Activity> screen, String key, java.io.Serializable value) {
		// Every intent built here carries type 3. A later putExtra("type", …) on the result
		// replaces that value, as gamePage does with 1.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value).putExtra("type", 3);
	}

	/** The game page opened from a list (type 1) holding just game(). */
	static PlayDetailActivity gamePage() {
		Intent i = to(PlayDetailActivity.class, "infList", new ArrayList<PlayBean>(Arrays.asList(game()))).putExtra("type", 1);
		return Robolectric.buildActivity(PlayDetailActivity.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void gameDetailShowsTheGameAndSharesItToWeibo() throws Exception {
		PlayDetailActivity d = gamePage();
		UiWait.until(() -> d.findViewById(R.id.tv_article_title) != null);
		assertEquals("Puzzle Rush", text(d, R.id.tv_article_title));
		assertEquals("Match the tiles.", text(d, R.id.tv_article_content));
		shareToWeibo(d);
	}

	/** Shares the game on d through its share menu to Sina Weibo, signed in there, and sees it sent. */
	static void shareToWeibo(PlayDetailActivity d) throws Exception {
		// Picks the Weibo entry of the share popup; the tap starts PlayShareActivity with the
		// platform name under "platform".
		share(d, R.id.layout_xlqtx);
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals("新浪微博", share.getStringExtra("platform"));

		// Gives ShareSDK a Sina Weibo account up front, so publishing can proceed without a
		// sign-in step.
		ShareSDK.offerAccount("SinaWeibo", "wb7", "tok", "Wei", new HashMap<String, Object>());
		PlayShareActivity s = Robolectric.buildActivity(PlayShareActivity.class, share).setup().get();
		// The share text begins with the title in 《》 after "//", followed by the game's content
		// field.
		assertTrue(text(s, R.id.tv_content).startsWith("//《Puzzle Rush》A fast puzzle game."));
		s.findViewById(R.id.btn_publish).performClick();
		// The share screen finishes itself once the post succeeds; the toast is checked after
		// that.
		UiWait.until(() -> s.isFinishing());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	static void share(PlayDetailActivity d, int platform) {
		d.findViewById(R.id.btn_share).performClick();
		// The share menu is a PopupWindow, not a view of the activity, so the platform button is
		// found in the latest popup the shadowed application recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(platform).performClick();
	}

	@Test
	public void commentOnAGameIsListed() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		PlayDetailActivity d = gamePage();
		d.findViewById(R.id.btn_comment).performClick();
		// The comment screen is built from the intent the comment button started, so it is tied to
		// the game shown.
		PlayDetailCommentActivity c = Robolectric.buildActivity(PlayDetailCommentActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.et_message)).setText("Fun on the bus");
		c.findViewById(R.id.btn_send).performClick();
		UiWait.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second instance built on the same intent loads the comment list anew from the server,
		// which shows whether the comment was stored.
		PlayDetailCommentActivity again = Robolectric.buildActivity(PlayDetailCommentActivity.class, c.getIntent()).setup().get();
		ListView lv = ((PullToRefreshListView) again.findViewById(R.id.lv_comment)).getRefreshableView();
		UiWait.until(() -> lv.getCount() > 0);
		PlayComment comment = (PlayComment) lv.getItemAtPosition(0);
		assertEquals("Fun on the bus", comment.getContent());
		// "3" is the play account signed in above, the author of the comment.
		assertEquals("3", comment.getUser_id());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("3", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
		row.findViewById(R.id.iv_avata).performClick();
		// Tapping a row's avatar starts a screen for that comment's author, passed as "user_id".
		assertEquals("3", shadowOf(again).getNextStartedActivity().getStringExtra("user_id"));

		// another user taps the comment and replies to its author
		SignIn.as("daily@fenmevel.test", "daily123");
		// A fresh screen after switching accounts, so its requests run as the daily account.
		PlayDetailCommentActivity reply = Robolectric.buildActivity(PlayDetailCommentActivity.class, c.getIntent()).setup().get();
		ListView rlv = ((PullToRefreshListView) reply.findViewById(R.id.lv_comment)).getRefreshableView();
		UiWait.until(() -> rlv.getCount() > 0);
		rlv.performItemClick(null, 0, 0);
		EditText msg = (EditText) reply.findViewById(R.id.et_message);
		// Tapping a comment turns the input into a reply: its hint names the author's id, "3".
		assertEquals("回复3", msg.getHint().toString());
		msg.setText("Me too");
		reply.findViewById(R.id.btn_send).performClick();
		// The new reply is expected at position 0, above the comment it answers, with "3" as its
		// to_user_id.
		UiWait.until(() -> "Me too".equals(((PlayComment) rlv.getItemAtPosition(0)).getContent()));
		assertEquals("3", ((PlayComment) rlv.getItemAtPosition(0)).getTo_user_id());
		View replied = rlv.getAdapter().getView(0, null, rlv);
		// The row shows the replier's id (1) and the target's id (3) on either side of the reply
		// marker.
		assertEquals("1 回复 3", ((TextView) replied.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void commentGoesToTheGameSwipedTo() {
		PlayBean racer = game();
		racer.setId("2");
		racer.setTitle("Tiny Racer");
		Intent i = to(PlayDetailActivity.class, "infList", new ArrayList<PlayBean>(Arrays.asList(game(), racer))).putExtra("type", 1);
		PlayDetailActivity d = Robolectric.buildActivity(PlayDetailActivity.class, i).setup().get();
		((ViewPager) d.findViewById(R.id.play_detail_Pager)).setCurrentItem(1);
		d.findViewById(R.id.btn_comment).performClick();
		assertEquals("2", ((PlayBean) shadowOf(d).getNextStartedActivity().getSerializableExtra("playDetail")).getId());
	}

	@Test
	public void joinAnEventAndLeaveAMessage() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		PlayActivitysVo event = JSON.parseObject("{id:'101',title:'Play night',user_id:'3',start_date:'2024-01-01',end_date:'2099-12-31'}", PlayActivitysVo.class);
		PlayActDetailActivity d = Robolectric.buildActivity(PlayActDetailActivity.class, to(PlayActDetailActivity.class, "to_active", event)).setup().get();
		// The join button's label comes from the server, so the test waits for it before tapping.
		UiWait.until(() -> "立刻参加".equals(text(d, R.id.btn_joinin)));
		d.findViewById(R.id.btn_joinin).performClick();
		UiWait.until(() -> "参加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已经参加", text(d, R.id.btn_joinin));

		d.findViewById(R.id.btn_comment).performClick();
		PlaySendCommentActivity send = Robolectric.buildActivity(PlaySendCommentActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) send.findViewById(R.id.et_content)).setText("Count me in");
		// Attaches a photo through LeaveMsgListActivityTest's helper, so the message is published
		// with an image.
		LeaveMsgListActivityTest.pickTurnedAlbumPhoto(send);
		send.findViewById(R.id.btn_publish).performClick();
		UiWait.until(() -> send.isFinishing());
		assertEquals("发布评论成功", ShadowToast.getTextOfLatestToast());

		// "more" shows only from five messages on; the list is opened as it would open
		PlayActiveLeaveMsgListActivity all = Robolectric.buildActivity(PlayActiveLeaveMsgListActivity.class, to(PlayActiveLeaveMsgListActivity.class, "PlaySend", event)).setup().get();
		ListView lv = ((PullToRefreshListView) all.findViewById(R.id.lv_leave_msg)).getRefreshableView();
		UiWait.until(() -> lv.getCount() > 0);
		PlayActiveQuestionsVo listed = (PlayActiveQuestionsVo) lv.getItemAtPosition(0);
		assertEquals("Count me in", listed.getMessage());
		// The URL is given as the failure message. The stored image URL is expected to carry the
		// resized "_size300x400." marker.
		assertTrue(listed.getImg_url(), listed.getImg_url().contains("_size300x400."));
	}

	@Test
	public void wechatCallbackIsRegisteredAndCloses() throws Exception {
		ComponentName entry = new ComponentName("com.fenmevel", "com.fenmevel.wxapi.WXEntryActivity");
		// The callback entry must be exported in the manifest, and it finishes right after setup.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(entry, 0).exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(entry)).setup().get().isFinishing());
	}
}
