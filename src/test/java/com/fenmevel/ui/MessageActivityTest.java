package com.fenmevel.ui;

import static com.fenmevel.ui.ChatActivityTest.dailyToShop;
import static com.fenmevel.ui.ChatActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.model.UserVo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@After
	public void after() throws Exception {
		ChatActivityTest.stopService();
	}

	@Test
	public void recentConversationOpensItsChat() throws Exception {
		send(dailyToShop(true), "hi shop");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = (ListView) messages.findViewById(R.id.lv_message);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", ((UserVo) open.getSerializableExtra("to_user")).getUser_id());
	}

	@Test
	public void rightButtonOpensContacts() {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		messages.findViewById(R.id.btn_right_function).performClick();
		assertEquals(ContactsActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
	}
}
