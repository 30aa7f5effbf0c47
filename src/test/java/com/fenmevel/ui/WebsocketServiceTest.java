/*
 * Checks that a follow notification reaches the followed user. One user follows another over HTTP
 * and signs out; the followed user then signs in, starts the service through
 * ChatActivityTest.service and waits for a message_receive_action broadcast. The broadcast helper
 * scans every broadcast Robolectric recorded, and the same message is expected among MessageDao's
 * stored notifications. The service is stopped after each test.
 */
package com.fenmevel.ui;

import static com.fenmevel.ui.ChatActivityTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.db.MessageDao;
import com.fenmevel.model.MessageVo;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebsocketServiceTest {

	@After
	public void after() throws Exception {
		ChatActivityTest.stopService();
	}

	/** The message of a "message_receive_action" broadcast of this maintype, if one was sent. */
	static MessageVo broadcast(String maintype) {
		// The application's shadow keeps every broadcast of the test, so the first match is
		// returned and a later one of the same maintype is never reached.
		for (Intent in : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			MessageVo m = (MessageVo) in.getSerializableExtra("msg");
			// The null check skips broadcasts of this action that carry no msg extra.
			if ("message_receive_action".equals(in.getAction()) && m != null && maintype.equals(m.getMaintype())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void notificationArrivesOverTheSocketIsStoredAndBroadcast() throws Exception {
		// play (user 3) follows daily (user 1): the stand-in keeps a follow notification for daily (the unfollow sends none)
		SignIn.as("play@fenmevel.test", "play123");
		RequestVo follow = new RequestVo();
		follow.requestUrl = NetConfig.CREATE_FRIENDSHIPS_URL;
		follow.requestDataMap = new HashMap<String, String>();
		follow.requestDataMap.put("followed_id", "1");
		NetUtil.post(follow);
		follow.requestUrl = NetConfig.DESTROY_FRIENDSHIPS_URL; // the follows stay as other tests expect them
		NetUtil.post(follow);
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btn_cancel).performClick(); // sign out

		SignIn.as("daily@fenmevel.test", "daily123");
		// stopService in after stops what this starts.
		service(true);
		UiWait.until(() -> broadcast("1") != null);
		MessageVo note = broadcast("1");
		// Subtype "2" from user "3" is the follow that play (user 3) made above.
		assertEquals("2", note.getSubtype());
		assertEquals("3", note.getFrom_userid());
		// The instance is made and dropped before the static queryNotification is called.
		MessageDao.getInstance(RuntimeEnvironment.getApplication());
		// contains compares with MessageVo.equals, so the broadcast copy must equal the stored
		// one.
		assertTrue(MessageDao.queryNotification().contains(note));
	}
}
