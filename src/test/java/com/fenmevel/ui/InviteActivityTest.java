/*
 * Checks the invite screens: SMS invites to people in the phone's contacts, invites to Weibo
 * friends, and invitations posted through Weibo and WeChat. Phones replaces the contacts content
 * provider with two fixed people, and ShareSDK calls set up the Weibo account and friend list that
 * each test reads. The @After hook removes that account so it does not carry into the next test.
 * search is the shared step for both query screens: it waits until either a list adapter is set or
 * a toast reports that nothing was found.
 */
package com.fenmevel.ui;

import static com.fenmevel.SignIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.fenmevel.R;
import com.fenmevel.model.SinaUser;
import com.fenmevel.util.Utils;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	/** The phone's address book: two people. */
	public static class Phones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The columns follow the caller's projection, so each row's name and number must line
			// up with the two columns the screens ask for.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] p : new String[][] {{"Ann Lee", "5550101"}, {"Bob Ray", "5550102"}}) {
				// A selection argument filters by name with its % wildcards removed, so "%Ann%"
				// keeps only Ann Lee. With no arguments, both people are returned.
				if (args == null || p[0].contains(args[0].replace("%", ""))) {
					c.addRow(p);
				}
			}
			return c;
		}

		/**
		 * Creation reports success; the type lookup and all writes return null or zero.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void signOutOfWeibo() {
		// Removes the Weibo account set by offerAccount or setAccount, so each test starts signed
		// out of Weibo.
		ShareSDK.getPlatform(null, SinaWeibo.NAME).removeAccount();
	}

	private static ListView search(Activity a, String word) throws Exception {
		// Resets first so a toast from an earlier search cannot end the wait below.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.ev_search)).setText(word);
		a.findViewById(R.id.btn_search).performClick();
		ListView lv = a.findViewById(R.id.lv_friendslist);
		// A search with no hits leaves the adapter null and shows a toast instead, so the wait
		// ends on whichever comes first.
		idleUntil(() -> lv.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return lv;
	}

	@Test
	public void invitesFromThePhonesContactsBySms() throws Exception {
		// Registers Phones under the contacts authority, so the screens' contact queries reach it.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		InviteActivity tabs = Robolectric.buildActivity(InviteActivity.class).setup().get();
		assertEquals("TAB1", tabs.getTabHost().getCurrentTabTag());

		InviteContactsActivity a = Robolectric.buildActivity(InviteContactsActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_mobile_contact);
		// The two contacts give three rows, and the last child, 2, is Bob Ray, as the smsto number
		// shows. Waiting on getChildCount as well makes sure the rows exist before their buttons
		// are tapped.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 && lv.getChildCount() == 3);
		lv.getChildAt(2).findViewById(R.id.btn_invite).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:5550102", sms.getDataString());

		QueryContactActivity q = Robolectric.buildActivity(QueryContactActivity.class).setup().get();
		// Zoe matches neither contact, so no adapter is ever set.
		assertEquals(null, search(q, "Zoe").getAdapter());
		assertEquals("搜索无结果，试试别的关键词", ShadowToast.getTextOfLatestToast());
		assertEquals(1, search(q, "Ann").getAdapter().getCount());
	}

	@Test
	public void invitesWeiboFriendsFoundThroughWeibo() throws Exception {
		InviteSinaFriendsActivity a = Robolectric.buildActivity(InviteSinaFriendsActivity.class).setup().get();
		View invite = a.findViewById(R.id.rellayout_invite);
		// The invite panel is shown before any Weibo friends have been loaded.
		assertEquals(View.VISIBLE, invite.getVisibility());
		ShareSDK.offerAccount(SinaWeibo.NAME, "900", "token", "me", null);
		HashMap<String, Object> ann = new HashMap<String, Object>();
		ann.put("idstr", "901");
		ann.put("screen_name", "Ann");
		ShareSDK.addFriend(SinaWeibo.NAME, ann);
		a.findViewById(R.id.btn_invite_sina_friends).performClick();
		ListView lv = a.findViewById(R.id.lv_sina);
		// One friend gives two rows, and Ann is child 1.
		idleUntil(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
		// Once the friends are listed, the invite panel is hidden.
		assertEquals(View.GONE, invite.getVisibility());
		// The row's invite button opens the detail screen with her screen_name.
		lv.getChildAt(1).findViewById(R.id.btn_invite).performClick();
		assertEquals("Ann", shadowOf(a).getNextStartedActivity().getStringExtra("screen_name"));

		// the search asks Weibo's suggestions, then each user's profile
		QuerySinaFriendsActivity q = Robolectric.buildActivity(QuerySinaFriendsActivity.class).setup().get();
		ListView found = search(q, "corner");
		assertEquals(1, found.getAdapter().getCount());
		// The adapter count is known before the row view exists, so the name is read only after
		// the row has been laid out.
		idleUntil(() -> found.getChildCount() == 1);
		assertEquals("Corner Shop", ((TextView) found.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void scrollingToTheEndListsTheNextPageOfWeiboFriends() throws Exception {
		// setAccount links the account before setup, so the first page loads as soon as the
		// activity starts.
		ShareSDK.setAccount(SinaWeibo.NAME, "900", "token", "me", null);
		for (int i = 1; i <= 15; i++) {
			HashMap<String, Object> friend = new HashMap<String, Object>();
			friend.put("idstr", String.valueOf(900 + i));
			friend.put("screen_name", "Friend " + i);
			ShareSDK.addFriend(SinaWeibo.NAME, friend);
		}
		InviteSinaFriendsActivity a = Robolectric.buildActivity(InviteSinaFriendsActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_sina);
		idleUntil(() -> lv.getAdapter().getCount() == 11);
		// Selecting position 10 scrolls to the end of the first load, which requests the next
		// page.
		lv.setSelection(10);
		// Item 15 holds Friend 15, so one row comes before the friends. The final count of 16 is
		// that row plus all 15 friends, with the footer removed once no page is left.
		idleUntil(() -> lv.getAdapter().getCount() == 16 && lv.getFooterViewsCount() == 0);
		assertEquals(16, lv.getAdapter().getCount());
		assertEquals("Friend 15", ((SinaUser) lv.getAdapter().getItem(15)).getScreen_name());
	}

	@Test
	public void invitationsArePostedAndShared() throws Exception {
		// what a sign-in fetches: the text and picture of an invitation
		Utils.getSharedInfoFromServer(RuntimeEnvironment.getApplication());
		// Waits until the fetched invitation is saved under SHARED_INFO, which the detail screen
		// reads.
		idleUntil(() -> Utils.readJsonFromLocal(RuntimeEnvironment.getApplication(), "SHARED_INFO") != null);
		InviteSinaFriendDetailActivity d = Robolectric.buildActivity(InviteSinaFriendDetailActivity.class,
				new Intent().putExtra("screen_name", "Ann")).setup().get();
		// The content starts with @, then the screen_name extra, then a space.
		assertTrue(((EditText) d.findViewById(R.id.tv_content)).getText().toString().startsWith("@Ann "));
		d.findViewById(R.id.btn_publish).performClick();
		idleUntil(() -> d.isFinishing());
		assertEquals("邀请成功！", ShadowToast.getTextOfLatestToast());

		InviteWechatFriendsActivity w = Robolectric.buildActivity(InviteWechatFriendsActivity.class).setup().get();
		// The WeChat invite shows its own success toast, without the exclamation mark that the
		// Weibo one has.
		w.findViewById(R.id.btn_invite_wechat_friends).performClick();
		idleUntil(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
	}
}
