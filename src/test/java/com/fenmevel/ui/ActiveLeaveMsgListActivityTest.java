package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		int before = lv.getAdapter().getCount();
		list.findViewById(R.id.btn_leave_msg).performClick();
		ActDetailActivityTest.leaveMessage(list, "Is milk included?");
		assertEquals(before + 1, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_content);
		assertEquals("Is milk included?", first.getText().toString());
	}
}
