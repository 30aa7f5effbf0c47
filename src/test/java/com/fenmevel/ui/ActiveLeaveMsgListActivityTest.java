package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActiveLeaveMsgListActivityTest {

	@Test
	public void aMessageSentComesBackToTheList() throws Exception {
		SignIn.as("shop@fenmevel.test", "shop123");
		ActiveLeaveMsgListActivity list = Robolectric.buildActivity(ActiveLeaveMsgListActivity.class,
				new Intent().putExtra("active_id", "1")).setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_leave_msg);
		UiWait.until(() -> !ptr.isRefreshing());
		ListView lv = ptr.getRefreshableView();
		list.findViewById(R.id.btn_leave_msg).performClick();
		ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
		final SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, req.intent).setup().get();
		((EditText) send.findViewById(R.id.et_content)).setText("Is milk included?");
		send.findViewById(R.id.btn_publish).performClick();
		UiWait.until(send::isFinishing);
		int before = lv.getAdapter().getCount();
		shadowOf(list).receiveResult(req.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertEquals(before + 1, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_content);
		assertEquals("Is milk included?", first.getText().toString());
	}
}
