/*
 * Checks that MessageRecentDao.insertMessage files each message both in the per-partner history
 * read through MessageDao and in a recent-conversation list with one row per partner. Four
 * messages to and from two partners are stored for the local user 'me'; the test then reads each
 * history, the recent list, and unread counts before and after marking read, and finally deletes
 * one conversation.
 */
package com.fenmevel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;

/** Chat messages as ChatActivity and WebsocketService store them, MessageActivity lists conversations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDaosTest {

	/**
	 * A message's from and to fields hold a whole UserVo serialised to JSON with fastjson, not a
	 * bare id.
	 */
	private static String user(String id) {
		UserVo u = new UserVo();
		u.setUser_id(id);
		u.setUsername("name " + id);
		return JSON.toJSONString(u);
	}

	// state "1" for what I send (ChatActivity), "0" for what arrives (WebsocketService)
	private static void store(String id, String from, String to, String time, String text) {
		MessageVo msg = new MessageVo();
		msg.setMsgid(id);
		msg.setMaintype("0");
		msg.setSubtype("0");
		msg.setFrom(user(from));
		msg.setTo(user(to));
		msg.setTime(time);
		msg.setText(text);
		// The last argument names the local user, so each message is filed under the other party,
		// whichever direction it went.
		MessageRecentDao.insertMessage(msg, "me".equals(from) ? "1" : "0", "me");
	}

	private static List<String> texts(List<MessageVo> msgs) {
		List<String> texts = new ArrayList<String>();
		for (MessageVo m : msgs) {
			texts.add(m.getText());
		}
		return texts;
	}

	@Test
	public void messagesAreKeptPerConversationAndTheLatestIsTheRecentOne() {
		MessageDao.getInstance(RuntimeEnvironment.getApplication());
		MessageRecentDao.getInstance(RuntimeEnvironment.getApplication());
		store("m1", "me", "p1", "2014-05-01 10:00:01", "hi p1");
		store("m2", "p1", "me", "2014-05-01 10:00:02", "hi me");
		store("m3", "p2", "me", "2014-05-01 10:00:03", "from p2");
		store("m4", "p1", "me", "2014-05-01 10:00:04", "again");

		// p1's history holds messages in both directions, oldest first; p2's message is not among
		// them.
		assertEquals(Arrays.asList("hi p1", "hi me", "again"), texts(MessageDao.queryMsgbyTimeDesc("p1", 0)));
		assertEquals(Arrays.asList("from p2"), texts(MessageDao.queryMsgbyTimeDesc("p2", 0)));

		// one recent row per partner, holding its latest message, newest conversation first
		List<MessageVo> recent = MessageRecentDao.queryAll();
		// p1's row holds its latest message 'again' and comes first because its last message is
		// newer than p2's.
		assertEquals(Arrays.asList("again", "from p2"), texts(recent));
		assertEquals("p1", recent.get(0).getFrom_userid());
		assertEquals("from p2", MessageRecentDao.queryAllretMap("me").get("p2").getText());

		// Only the two messages that arrived from p1 count as unread; the one 'me' sent does not.
		assertEquals(2, MessageDao.queryUnReadCount("p1"));
		MessageDao.getInstance(RuntimeEnvironment.getApplication()).updateMsg2Readed("p1");
		assertEquals(0, MessageDao.queryUnReadCount("p1"));
		// Marking p1 read also sets state '1' on its row in the recent list.
		assertEquals("1", MessageRecentDao.queryAll().get(0).getState());

		// Deleting the conversation clears p1's history as well as its recent row, leaving p2
		// untouched.
		MessageRecentDao.deteteChat("p1");
		assertTrue(MessageDao.queryMsgbyTimeDesc("p1", 0).isEmpty());
		assertEquals(Arrays.asList("from p2"), texts(MessageRecentDao.queryAll()));
	}
}
