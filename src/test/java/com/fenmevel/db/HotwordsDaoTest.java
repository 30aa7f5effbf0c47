/*
 * Checks the search-word history in HotwordsDao: words are inserted one at a time, a repeated word
 * is kept once and moves to the front, at most ten are listed newest first, and deleteAllData
 * empties the table. The table is cleared first so rows from earlier runs cannot change the order.
 */
package com.fenmevel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.fenmevel.model.HotwordVo;

/** Search words as SearchResultActivity keeps and lists them, cleared by SettingActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotwordsDaoTest {

	private static void keep(String name) throws InterruptedException {
		HotwordVo word = new HotwordVo();
		word.setName(name);
		HotwordsDao.insertHotword(word);
		Thread.sleep(3); // the rows are ordered by their insert time in ms
	}

	private static String names(List<HotwordVo> words) {
		StringBuilder sb = new StringBuilder();
		for (HotwordVo w : words) {
			sb.append(w.getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void wordsAreKeptOnceAndListedNewestFirstTenAtMost() throws Exception {
		HotwordsDao.getInstance(RuntimeEnvironment.getApplication());
		HotwordsDao.deleteAllData();
		keep("coffee");
		keep("tea");
		keep("coffee");
		// Inserting coffee again makes it the newest entry instead of adding a second row.
		assertEquals("tea coffee", names(HotwordsDao.queryHotwords()));

		for (int i = 0; i < 10; i++) {
			keep("w" + i);
		}
		// Twelve distinct words are now stored but only the ten newest come back, so tea and
		// coffee drop out.
		assertEquals("w9 w8 w7 w6 w5 w4 w3 w2 w1 w0", names(HotwordsDao.queryHotwords()));

		HotwordsDao.deleteAllData();
		assertTrue(HotwordsDao.queryHotwords().isEmpty());
	}
}
