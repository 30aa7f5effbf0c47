package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.MessageVo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

	/** A comment notification as the stand-in sends it over the websocket and WebsocketService stores it. */
	@Before
	public void aCommentNotificationArrived() {
		MessageVo m = new MessageVo();
		m.setMaintype("1");
		m.setSubtype("4");
		m.setFrom("{\"user_id\":\"3\",\"username\":\"Player\"}");
		m.setTo("{\"user_id\":\"1\"}");
		m.setExtra("{\"info\":{\"info_id\":\"1\",\"author_id\":\"1\",\"title\":\"Morning coffee guide\",\"content2\":\"[\\\"x\\\"]\"}}");
		MessageRecentDao.getInstance(RuntimeEnvironment.getApplication());
		MessageRecentDao.insertMessage(m, "0", "1");
	}

	@Test
	public void opensTheArticleANotificationIsAbout() {
		NotificationActivity a = Robolectric.setupActivity(NotificationActivity.class);
		((ListView) a.findViewById(R.id.lv_notification)).performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((List<InfoVo>) next.getSerializableExtra("ARTICLE_LISTS")).get(0).getInfo_id());
	}

	@Test
	public void deletesTheChosenNotifications() {
		NotificationActivity a = Robolectric.setupActivity(NotificationActivity.class);
		ListView lv = a.findViewById(R.id.lv_notification);
		a.findViewById(R.id.btn_right_function).performClick();
		for (int i = 0; i < lv.getCount(); i++) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		a.findViewById(R.id.btn_right_function).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.without_notification_layout).getVisibility());
	}
}
