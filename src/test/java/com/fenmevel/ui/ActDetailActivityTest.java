/*
 * Tests the event detail screen, opened with an ActivesVo for event 1 that carries two picture
 * URLs joined by $ and no dates. open builds the screen and waits through UiWait until the
 * organizer block has loaded. The other tests then press its buttons for joining, sharing and
 * leaving messages. leaveMessage completes the for-result round trip: it builds the
 * SendCommentActivity that was asked for, publishes from it, and feeds its result code and intent
 * back to the asking activity.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActDetailActivityTest {

	/** Catalogue event 1 with two pictures, without dates (as a Discovery ad hands it over). */
	private static ActDetailActivity open() throws Exception {
		ActivesVo av = new ActivesVo();
		av.setActive_id("1");
		av.setActive_name("Latte art evening");
		// Two URLs separated by $ yield two page dots in the picture strip.
		av.setImg_url("http://127.0.0.1/img/a_size640x400.png$http://127.0.0.1/img/b_size640x400.png");
		final ActDetailActivity a = Robolectric.buildActivity(ActDetailActivity.class, new Intent().putExtra("to_active", av)).setup().get();
		// layout_1 gets its single child once the organizer has loaded; a test below clicks that
		// child to reach the organizer's page.
		UiWait.until(() -> ((LinearLayout) a.findViewById(R.id.layout_1)).getChildCount() == 1);
		return a;
	}

	/** Leaves a message through SendCommentActivity started for result by {@code from}, and hands the result back. */
	private static void leaveMessage(Activity from, String text) throws Exception {
		// Consumes the next for-result start, so the button asking for a comment must have been
		// clicked before this call.
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		final SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, req.intent).setup().get();
		((EditText) send.findViewById(R.id.et_content)).setText(text);
		send.findViewById(R.id.btn_publish).performClick();
		// The comment screen finishes once the message is published, and only then are its result
		// code and intent read.
		UiWait.until(send::isFinishing);
		shadowOf(from).receiveResult(req.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
	}

	@Test
	public void showsTheEventItsPicturesAndItsOrganizersPage() throws Exception {
		ActDetailActivity a = open();
		assertEquals("Latte art evening", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.layout_dot)).getChildCount());
		((LinearLayout) a.findViewById(R.id.layout_1)).getChildAt(0).performClick();
		// The organizer entry clicked above opens GuestHomepageActivity for user 2.
		Intent guest = shadowOf(a).getNextStartedActivity();
		assertEquals(GuestHomepageActivity.class.getName(), guest.getComponent().getClassName());
		assertEquals("2", guest.getStringExtra("user_id"));
	}

	@Test
	public void joinsTheEvent() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		final ActDetailActivity a = open();
		a.findViewById(R.id.btn_joinin).performClick();
		UiWait.until(() -> "已经参加".equals(((Button) a.findViewById(R.id.btn_joinin)).getText().toString()));
	}

	@Test
	public void sharesTheEvent() throws Exception {
		ActDetailActivity a = open();
		a.findViewById(R.id.btn_share).performClick();
		// The share menu is a PopupWindow tracked by the application shadow; its Weibo entry
		// starts the share screen with the event as an InfoVo and closes the menu.
		PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.layout_xlqtx).performClick();
		assertEquals("Latte art evening", ((InfoVo) shadowOf(a).getNextStartedActivity().getSerializableExtra("info")).getTitle());
		assertFalse(menu.isShowing());
	}

	@Test
	public void aMessageLeftShowsOnThePageAndAnEmptyOneIsRefused() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		final ActDetailActivity a = open();
		a.findViewById(R.id.btn_comment).performClick();
		// peek leaves the request in place, so leaveMessage can still consume it after the empty
		// attempt.
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
		send.findViewById(R.id.btn_publish).performClick();
		// Publishing with no text only gives the prompt toast.
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		leaveMessage(a, "See you there");
		UiWait.until(() -> ((LinearLayout) a.findViewById(R.id.layout_03)).getChildCount() > 0);
		View first = ((LinearLayout) a.findViewById(R.id.layout_03)).getChildAt(0);
		assertEquals("See you there", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		// A text-only message has no picture, so its iv_pic is gone.
		assertEquals(View.GONE, first.findViewById(R.id.iv_pic).getVisibility());
	}

	@Test
	public void theMessagesListGetsAMessageSentFromIt() throws Exception {
		SignIn.as("shop@fenmevel.test", "shop123");
		ActDetailActivity a = open();
		a.findViewById(R.id.bt_more).performClick();
		ActiveLeaveMsgListActivity list = Robolectric.buildActivity(ActiveLeaveMsgListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_leave_msg);
		// Waits for the first load to end, so before counts the loaded messages and not an empty
		// list.
		UiWait.until(() -> !ptr.isRefreshing());
		ListView lv = ptr.getRefreshableView();
		int before = lv.getAdapter().getCount();
		list.findViewById(R.id.btn_leave_msg).performClick();
		leaveMessage(list, "Is milk included?");
		assertEquals(before + 1, lv.getAdapter().getCount());
		// Position getHeaderViewsCount() skips the list's header views, so this is the first
		// message, which must be the new one.
		TextView first = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_content);
		assertEquals("Is milk included?", first.getText().toString());
	}
}
