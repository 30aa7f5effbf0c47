/*
 * Checks the local friend list in UserDao: a batch insert stores users, a later insert of an id
 * already stored is ignored, queryContacts and queryFollowed select by the relation state, and
 * deteteUser removes a user. Each user gets distinct pinyin and flag values so every stored column
 * is checked when read back.
 */
package com.fenmevel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.fenmevel.model.UserVo;

/** The local friend list that ContactsActivity and PushInfoToActivity read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDaoTest {

	/**
	 * The orders asserted below follow simplePinyin, and state is the relation value the two
	 * queries select on.
	 */
	private static UserVo user(String id, String name, String simplePinyin, String state) {
		UserVo u = new UserVo();
		u.setUser_id(id);
		u.setUsername(name);
		u.setUsername_pinyin(simplePinyin + "-full");
		u.setUsername_simple_pinyin(simplePinyin);
		u.setConfirmation("1");
		u.setNeed_confirmation("0");
		u.setState(state);
		u.setColumns_count("3");
		return u;
	}

	private static List<String> ids(List<UserVo> users) {
		List<String> ids = new ArrayList<String>();
		for (UserVo u : users) {
			ids.add(u.getUser_id());
		}
		return ids;
	}

	@Test
	public void friendsAreStoredOnceAndListedByRelation() {
		UserDao.getInstance(RuntimeEnvironment.getApplication());
		UserDao.insertInfoList(Arrays.asList(
				user("u1", "Zoe", "z", "both"),
				user("u2", "Amy", "a", "both"),
				user("u3", "Bob", "b", "to"),
				user("u4", "Cat", "c", "from")));
		// a user already stored is not stored twice (nor changed)
		UserDao.insertInfoList(Arrays.asList(user("u2", "Amy again", "a", "both")));

		List<UserVo> contacts = UserDao.queryContacts();
		// Contacts are only the 'both' users, Amy ('a') before Zoe ('z'); Amy keeps her first
		// name, showing the second insert was skipped.
		assertEquals(Arrays.asList("u2", "u1"), ids(contacts));
		UserVo amy = contacts.get(0);
		assertEquals("Amy", amy.getUsername());
		assertEquals("a-full", amy.getUsername_pinyin());
		assertEquals("a", amy.getUsername_simple_pinyin());
		assertEquals("1", amy.getConfirmation());
		assertEquals("0", amy.getNeed_confirmation());
		assertEquals("3", amy.getColumns_count());

		// Followed users also include state 'to' but not 'from', giving the order a, b, z and
		// leaving out u4.
		assertEquals(Arrays.asList("u2", "u3", "u1"), ids(UserDao.queryFollowed()));

		// unfollowing (GuestHomepageActivity) removes the user from the local list
		UserDao.deteteUser("u2");
		// After deletion u2 is gone both from storage and from the contacts list.
		assertFalse(UserDao.isExit("u2"));
		assertEquals(Arrays.asList("u1"), ids(UserDao.queryContacts()));
	}
}
