/*
 * Drives DraftsDao through the same insert-or-update path the publish screen uses: three drafts
 * for two authors are saved, one author's list is read back and checked field by field, one draft
 * is saved again with a later time, and that draft is then deleted. getInstance receives the
 * application context before any of the static DAO methods are used.
 */
package com.fenmevel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.fenmevel.model.InfoVo;

/** Drafts as PublishActivity saves them and DraftsActivity lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraftsDaoTest {

	/**
	 * Every field is set to a non-default value, so a column that is not written or read back
	 * fails one of the assertions.
	 */
	private static InfoVo draft(String id, String author, String title, String time) {
		InfoVo info = new InfoVo();
		info.setDrafts_id(id);
		info.setAuthor_id(author);
		info.setTitle(title);
		info.setContent2("text of " + title);
		info.setImg_url("/sdcard/a.jpg$/sdcard/b.jpg");
		info.setAudio_url("/sdcard/v.amr");
		info.setAudio_length(7);
		info.setTimestamp(time);
		info.setLocation("{\"title\":\"Park\",\"lat\":\"1\",\"lng\":\"2\"}");
		return info;
	}

	// PublishActivity.saveDrafts: insert when new, update otherwise
	private static void save(InfoVo info) {
		// isExit looks the draft up by its id, so the id alone decides between a new row and an
		// edit.
		if (!DraftsDao.isExit(info.getDrafts_id())) {
			DraftsDao.insertDrafts(info);
		} else {
			DraftsDao.updateDrafts(info);
		}
	}

	@Test
	public void draftsAreSavedPerAuthorReadBackNewestFirstUpdatedAndDeleted() {
		DraftsDao.getInstance(RuntimeEnvironment.getApplication());
		save(draft("d1", "u1", "first", "2014-05-01 10:00:00"));
		save(draft("d2", "u1", "second", "2014-05-02 10:00:00"));
		save(draft("d3", "u2", "other", "2014-05-03 10:00:00"));

		List<InfoVo> drafts = DraftsDao.queryDrafts("u1");
		// u2's draft must not appear in u1's list, and the count query must agree with the list.
		assertEquals(2, drafts.size());
		assertEquals(2, DraftsDao.queryDraftsCount("u1"));
		InfoVo newest = drafts.get(0);
		// Newest first: d2's later timestamp puts it ahead of d1.
		assertEquals("d2", newest.getDrafts_id());
		assertEquals("u1", newest.getAuthor_id());
		assertEquals("second", newest.getTitle());
		assertEquals("text of second", newest.getContent2());
		assertEquals("/sdcard/a.jpg$/sdcard/b.jpg", newest.getImg_url());
		assertEquals("/sdcard/v.amr", newest.getAudio_url());
		assertEquals(7, newest.getAudio_length());
		assertEquals("{\"title\":\"Park\",\"lat\":\"1\",\"lng\":\"2\"}", newest.getLocation());
		assertEquals("d1", drafts.get(1).getDrafts_id());

		// saving the same draft again edits it instead of adding a row
		save(draft("d1", "u1", "first, edited", "2014-05-04 10:00:00"));
		drafts = DraftsDao.queryDrafts("u1");
		assertEquals(2, drafts.size());
		// The edited d1 now has the latest timestamp, so it moves ahead of d2, and the list still
		// holds two rows.
		assertEquals("d1", drafts.get(0).getDrafts_id());
		assertEquals("first, edited", drafts.get(0).getTitle());

		// Deleting by id removes only d1; d2 and u2's draft remain, as the per-author counts show.
		DraftsDao.deteteInfo("d1");
		assertFalse(DraftsDao.isExit("d1"));
		assertTrue(DraftsDao.isExit("d2"));
		assertEquals(1, DraftsDao.queryDraftsCount("u1"));
		assertEquals(1, DraftsDao.queryDraftsCount("u2"));
	}
}
