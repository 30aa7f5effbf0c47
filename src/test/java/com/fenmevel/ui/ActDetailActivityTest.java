package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.model.InfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActDetailActivityTest {

	/** The event as the Act tab's list hands it over (catalogue event 1, two pictures). */
	static ActDetailActivity open() throws Exception {
		ActivesVo av = new ActivesVo();
		av.setActive_id("1");
		av.setActive_name("Latte art evening");
		av.setStart_date("2024-01-01");
		av.setEnd_date("2099-12-31");
		av.setImg_url("http://127.0.0.1/img/a_size640x400.png$http://127.0.0.1/img/b_size640x400.png");
		final ActDetailActivity a = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent().putExtra("to_active", av)).setup().get();
		UiWait.until(() -> ((LinearLayout) a.findViewById(R.id.layout_1)).getChildCount() == 1);
		return a;
	}

	@Test
	public void showsTheEventItsPicturesAndItsOrganizersPage() throws Exception {
		ActDetailActivity a = open();
		assertEquals("Latte art evening", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.layout_dot)).getChildCount());
		assertTrue(((Gallery) a.findViewById(R.id.gallery)).getAdapter().getView(1, null, null) instanceof ImageView);
		((LinearLayout) a.findViewById(R.id.layout_1)).getChildAt(0).performClick();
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
		assertEquals("参加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesTheEvent() throws Exception {
		ActDetailActivity a = open();
		a.findViewById(R.id.btn_share).performClick();
		PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.layout_xlqtx).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ActShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Latte art evening", ((InfoVo) share.getSerializableExtra("info")).getTitle());
		assertFalse(menu.isShowing());
	}

	@Test
	public void aMessageLeftComesBackOnThePage() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		final ActDetailActivity a = open();
		a.findViewById(R.id.btn_comment).performClick();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		final SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, req.intent).setup().get();
		send.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_content)).setText("See you there");
		send.findViewById(R.id.btn_publish).performClick();
		UiWait.until(send::isFinishing);
		shadowOf(a).receiveResult(req.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		UiWait.until(() -> ((LinearLayout) a.findViewById(R.id.layout_03)).getChildCount() > 0);
		TextView first = (TextView) ((LinearLayout) a.findViewById(R.id.layout_03)).getChildAt(0).findViewById(R.id.tv_content);
		assertEquals("See you there", first.getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
	}

	@Test
	public void opensTheMessagesList() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		ActDetailActivity a = open();
		a.findViewById(R.id.bt_more).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ActiveLeaveMsgListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("active_id"));
	}
}
