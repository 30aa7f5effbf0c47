/*
 * Data access for the "drafts" table, which stores unsent posts as InfoVo rows keyed by draftsid.
 * getInstance must run once before any static method, because it is the only place the shared
 * FenmeVelDatabase helper is created. Each method opens the database, does one statement, and
 * closes it again. Query methods turn cursor rows back into InfoVo objects or counts. Because the
 * key column replaces on conflict, inserting an existing draftsid overwrites that draft.
 */
package com.fenmevel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmevel.model.InfoVo;

import java.util.ArrayList;
import java.util.List;

public class DraftsDao {
	private static final String TAG = "DraftsDao";
	/**
	 * Static, but assigned only in the constructor; every static method dereferences it and throws
	 * NullPointerException if getInstance has not been called.
	 */
	private static FenmeVelDatabase draftsOpenHelper;
	
	/* instance */
	private static DraftsDao instance = null;

	public static final String TABLE_NAME = "drafts";
	public static final String DRAFTSID = "draftsid";
	public static final String INFO_ID = "info_id";
	public static final String USERID = "user_id";
	public static final String TITLE = "title";
	public static final String CONTENT2 = "content2";
	public static final String IMG_URL="img_url";
	public static final String AUDIO_URL="audio_url";
	public static final String TIMESTAMP = "timestamp";
	
	public static final String LOCATION = "location";
	public static final String AUDIO_LENGTH = "audio_length";

	/*
	 * Set Table Columns
	 */
	public static final String[] TABLE_COLUMNS = { DRAFTSID, INFO_ID, USERID,
			TITLE, CONTENT2,IMG_URL,AUDIO_URL, TIMESTAMP, LOCATION, AUDIO_LENGTH };

	/**
	 * FenmeVelDatabase runs this on a fresh install and on upgrade to version 7. "on conflict
	 * replace" makes a second insert with the same draftsid replace the old row instead of
	 * failing.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + DRAFTSID + " text primary key on conflict replace, "
			+ INFO_ID + " text, " + USERID + " text, " + TITLE + " text, "
			+ TIMESTAMP + " date , " + CONTENT2 + " text, " + IMG_URL + " text , "
			+ AUDIO_URL + " text" + " , " + LOCATION + " text , " + AUDIO_LENGTH + " text)";

	private DraftsDao(Context context) {
		draftsOpenHelper = new FenmeVelDatabase(context);
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance and ignore
	 * their context.
	 */
	public static synchronized DraftsDao getInstance(Context context) {
		if (instance == null)
			instance = new DraftsDao(context);

		return instance;
	}

	// 保存
	public static void insertDrafts(InfoVo info) {
		// Writes every column, including the caller's draftsid; the value db.insert returns is not
		// read, so a failed insert is not reported.
		SQLiteDatabase db = draftsOpenHelper.getWritableDatabase();
		String drafts_id = info.getDrafts_id();

		ContentValues initialValues = new ContentValues();
		initialValues.put(DRAFTSID, drafts_id);
		initialValues.put(INFO_ID, info.getInfo_id());
		initialValues.put(USERID, info.getAuthor_id());
		initialValues.put(TITLE, info.getTitle());
		initialValues.put(CONTENT2, info.getContent2());
		initialValues.put(IMG_URL, info.getImg_url());
		initialValues.put(AUDIO_URL, info.getAudio_url());
		initialValues.put(TIMESTAMP, info.getTimestamp());
		initialValues.put(LOCATION, info.getLocation());
		initialValues.put(AUDIO_LENGTH, info.getAudio_length());

		db.insert(TABLE_NAME, null, initialValues);
		db.close();
	}

	// 删除
	public static void deteteInfo(String drafts_id) {
		SQLiteDatabase db = draftsOpenHelper.getWritableDatabase();
		// The id is bound as a parameter; if no row matches, nothing is deleted and no error is
		// raised.
		String sql = "delete FROM " + TABLE_NAME + " WHERE " + DRAFTSID + "=?";
		db.execSQL(sql, new String[] { drafts_id });
		db.close();
	}

	// 查询
	public static synchronized List<InfoVo> queryDrafts(String user_id) {
		SQLiteDatabase db = draftsOpenHelper.getReadableDatabase();
		// Sleeps in 10 ms steps until neither this thread nor another holds the database lock; an
		// interrupt is printed and the loop keeps waiting.
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread())
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		// Returns newest drafts first by the timestamp column; for an empty result moveToFirst
		// leaves the cursor after the last row and an empty list is returned.
		String sql = "select * from " + TABLE_NAME + " where " + USERID
				+ " = ?" + " order by timestamp desc";
		// 查询语句
		Cursor c = db.rawQuery(sql, new String[] { user_id });
		c.moveToFirst();
		List<InfoVo> infoList = new ArrayList<InfoVo>();
		while (false == c.isAfterLast()) {
			InfoVo info = new InfoVo();
			info.setDrafts_id(c.getString(c.getColumnIndex(DRAFTSID)));
			info.setInfo_id(c.getString(c.getColumnIndex(INFO_ID)));
			info.setAuthor_id(c.getString(c.getColumnIndex(USERID)));
			info.setTitle(c.getString(c.getColumnIndex(TITLE)));
			info.setContent2(c.getString(c.getColumnIndex(CONTENT2)));
			info.setImg_url(c.getString(c.getColumnIndex(IMG_URL)));
			info.setAudio_url(c.getString(c.getColumnIndex(AUDIO_URL)));
			info.setTimestamp(c.getString(c.getColumnIndex(TIMESTAMP)));
			info.setLocation(c.getString(c.getColumnIndex(LOCATION)));
			// The column is declared text but read with getInt, so SQLite converts it, and a
			// non-numeric value becomes 0.
			info.setAudio_length(c.getInt(c.getColumnIndex(AUDIO_LENGTH)));
			
			infoList.add(info);
			c.moveToNext();
		}
		c.close();
		db.close();
		return infoList;
	}

	// 获取草稿数
	public static synchronized int queryDraftsCount(String user_id) {
		SQLiteDatabase db = draftsOpenHelper.getWritableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread())
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		// 查询语句
		String sql = "select count(*) from " + TABLE_NAME + " where " + USERID
				+ "=?";
		Cursor c = db.rawQuery(sql, new String[] { user_id });
		int count = 0;
		if (c != null && c.moveToFirst()) {
			// The column has no alias, so it is looked up by the literal name "count(*)"; count
			// stays 0 if the cursor has no row.
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();
		db.close();
		return count;
	}

	// 更新
	public static boolean updateDrafts(InfoVo info) {
		// Updates every column except draftsid; returns true only when at least one row changed,
		// and false when no row matches or any exception is thrown.
		int ret = 0;
		SQLiteDatabase db = null;
		boolean flag;
		try {
			db = draftsOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(INFO_ID, info.getInfo_id());
			values.put(USERID, info.getAuthor_id());
			values.put(TITLE, info.getTitle());
			values.put(CONTENT2, info.getContent2());
			values.put(IMG_URL, info.getImg_url());
			values.put(AUDIO_URL, info.getAudio_url());
			values.put(TIMESTAMP, info.getTimestamp());
			values.put(LOCATION, info.getLocation());
			values.put(AUDIO_LENGTH, info.getAudio_length());
			ret = db.update(TABLE_NAME, values, DRAFTSID + " = ?",
					new String[] { String.valueOf(info.getDrafts_id()) });
			if (ret > 0) {
				flag = true;
			} else {
				flag = false;
			}
			// The finally block still closes the database before this value reaches the caller.
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
    //查询草稿箱是否存在数据
	public static boolean isExit(String draftsid) {
		// Reports whether any row has this draftsid, by counting the matching rows.
		SQLiteDatabase db = draftsOpenHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + DRAFTSID
				+ " = ?";
		Cursor c = db.rawQuery(sql, new String[] { draftsid });
		int count = c.getCount();
		c.close();
		db.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static synchronized void closeDB() {
		// getWritableDatabase opens the database if it is closed, so this call closes it in either
		// case.
		SQLiteDatabase db = draftsOpenHelper.getWritableDatabase();
		if (db.isOpen())
			db.close();
	}
}
