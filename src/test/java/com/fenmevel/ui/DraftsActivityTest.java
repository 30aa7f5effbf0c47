/*
 * Checks DraftsActivity using a draft that setUp saves through PublishActivity's save button;
 * setUp also asserts the list holds exactly that one row, titled Draft. One test resends the row
 * and the other deletes it in edit mode. Both expect the adapter and DraftsDao's drafts for user 3
 * to be empty afterwards.
 */
package com.fenmevel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.*;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.db.DraftsDao;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** DraftsActivity lists the drafts PublishActivity saved; a draft is sent again or deleted from its row. */
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {

	private DraftsActivity d;
	private ListView list;

	@Before
	public void saveDraftAndOpen() throws Exception {
		SignIn.as("play@fenmevel.test", "play123"); // user 3: the catalogue's articles are users 1 and 2's
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
		PublishActivityTest.write(p, "Draft");
		p.findViewById(R.id.save_drafts).performClick();
		d = Robolectric.buildActivity(DraftsActivity.class).setup().get();
		list = (ListView) d.findViewById(R.id.lv_drafts);
		// Robolectric does not lay out the ListView, so populateItems creates the child rows that
		// getChildAt reads.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("Draft", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void draftIsSentAgain() throws Exception {
		list.getChildAt(0).findViewById(R.id.ib_resend).performClick();
		// Resending is asynchronous; the send-success toast marks the point where the row is gone.
		UiWait.until(() -> d.getString(R.string.send_article_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		// queryDrafts takes the user id as a string. "3" is the play account signed in by setUp.
		assertTrue(DraftsDao.queryDrafts("3").isEmpty());
	}

	@Test
	public void draftIsDeleted() {
		d.findViewById(R.id.btn_right_function).performClick(); // 编辑
		View row = list.getChildAt(0);
		row.findViewById(R.id.ib_delete).performClick();
		// Deleting takes two taps: the row's ib_delete, then its delete_bt. The checks follow with
		// no idling, so the removal happens on the click.
		row.findViewById(R.id.delete_bt).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DraftsDao.queryDrafts("3").isEmpty());
	}
}
