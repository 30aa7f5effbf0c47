/*
 * Robolectric tests of MessageActivity's conversation list. One test sends a chat through
 * ChatActivityTest's helpers, then checks that the list holds one row and that a click starts
 * ChatActivity for user "2". Another has the shop reply over a second WebSocketConnection and
 * checks that the list still holds one row. A third checks that the right button starts
 * ContactsActivity. after() stops the service through ChatActivityTest once each test ends.
 */
package com.fenmevel.ui;

import static com.fenmevel.ui.ChatActivityTest.dailyToShop;
import static com.fenmevel.ui.ChatActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.websocket.WebSocketConnection;

import java.net.URI;
import java.util.UUID;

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
		// performItemClick needs a row view, so getView(0, null, lv) builds a fresh one for
		// position 0, with id 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// The started chat gets its partner as a UserVo under "to_user"; "2" is the id of the
		// conversation sent to above.
		assertEquals("2", ((UserVo) open.getSerializableExtra("to_user")).getUser_id());
	}

	@Test
	public void newMessageFromAListedPartnerKeepsOneRow() throws Exception {
		SignIn.as("shop@fenmevel.test", "shop123");
		// Read right after SignIn.as, so it holds the shop account's session value; it is handed
		// to the second connection below.
		String shopToken = Constant.mCookie.getValue();
		send(dailyToShop(true), "hi shop");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = (ListView) messages.findViewById(R.id.lv_message);
		assertEquals(1, lv.getAdapter().getCount());
		// shop answers from his own phone
		WebSocketConnection shop = new WebSocketConnection(new URI(NetConfig.WEBSOCKET_URL));
		shop.connect();
		// The token frame goes first so that the chat frame that follows is sent as the shop.
		shop.send("token:" + shopToken);
		// A random msgid gives each run a new message id; to_userid "1" addresses the reply to the
		// other side of the listed conversation.
		shop.send(WebsocketService.CHAT_HEAD + "{\"msgid\":\"" + UUID.randomUUID() + "\",\"maintype\":\"0\",\"text\":\"hi daily\",\"to_userid\":\"1\"}");
		// Waits until the list's last item carries the reply text, so the count checked below is
		// read after the list has taken the message in.
		UiWait.until(() -> "hi daily".equals(((MessageVo) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1)).getText()));
		shop.close();
		// Still 1: the reply from an already listed partner updated that row instead of adding a
		// second one.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void rightButtonOpensContacts() {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		messages.findViewById(R.id.btn_right_function).performClick();
		assertEquals(ContactsActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
	}
}
