package com.fenmevel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmevel.model.HotwordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * hot search words database table. 
 */
public class HotwordsDao {

	/**
	 * hot search words database table name
	 */
	public static final String TABLE_NAME = "hotword";
	/**
	 * the database row ID.
	 */
	public static final String _ID = "_id";
	/**
	 * the hot search words id
	 */
	public static final String HOTWORD_ID = "hotword_id";
	/**
	 * insert the timestamp of the hot search words into the database 
	 */
	public static final String TIMESTAMP = "timestamp";
	/**
	 * the name of hot search word 
	 */
	public static final String HOTWORDNAME = "hotword_name";

	private static HotwordsDao instance = null;
	private static FenmeVelDatabase mOpenHelper = null;
	
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ _ID + " integer primary key autoincrement, " + HOTWORD_ID
			+ " text , " + TIMESTAMP + " text , " + HOTWORDNAME + " text)";
	
	
	/**
	 * hot search words 
	 * @param context current Activity context
	 */
	private HotwordsDao(Context context) {
		// Each DAO holds its own FenmeVelDatabase helper over the same database file.
		mOpenHelper = new FenmeVelDatabase(context);
	}
	
	/**
	 * Singleton mode ensuring that only one instance of the method to obtain hot search word instance
	 * @param context
	 * @return
	 */
	public synchronized static HotwordsDao getInstance(Context context) {
		if (instance == null)
			instance = new HotwordsDao(context);
		return instance;
	}
	
	/**
	 * insert hot words into the databases .
	 * @param hotwordVo the hot word to insert into the database
	 */
	public static void insertHotword(HotwordVo hotwordVo) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// new hot search words's id
			String hotword_id= hotwordVo.getHotword_id();
			// new hot search words's name
			String hotword_name = hotwordVo.getName();
			// timestamp
			long timestamp = System.currentTimeMillis();
			
			// Names are deduplicated here by checking first; the table has no unique constraint,
			// so a row that already exists by name is not refreshed.
			if(!isExit(hotword_name))
			{
				try {
					String sql = "insert into " + TABLE_NAME + "(" + HOTWORD_ID + ","
							+ TIMESTAMP + "," + HOTWORDNAME + ")" + " values(?,?,?)";
					
					// The timestamp is epoch milliseconds stored into a text column; ordering on
					// it stays correct only while every value has the same number of digits.
					db.execSQL(sql, new Object[] { hotword_id, timestamp,
							hotword_name });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		
		db.close();
	}
	
	
	/**
	 * @return hot search words form database. 
	 */
	public static List<HotwordVo> queryHotwords() {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		List<HotwordVo> hotwordList = new ArrayList<HotwordVo>();
		// Returns at most the 10 most recently inserted words, newest first.
		String sql = "SELECT * FROM " + TABLE_NAME + " order by " + TIMESTAMP + " desc limit 10";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		while (false == c.isAfterLast()) {
			HotwordVo mHotword = new HotwordVo();
			mHotword.setHotword_id(c.getString(c.getColumnIndex(HOTWORD_ID)));
			mHotword.setName(c.getString(c.getColumnIndex(HOTWORDNAME)));
			hotwordList.add(mHotword);
			c.moveToNext();
		}
		c.close();

		db.close();
		return hotwordList;
	}

	/**
	 * check whether the exit hot words in the database
	 * @param hotword_name 搜索词名称
	 * @return true if find ; false if not find
	 */
	public static boolean isExit(String hotword_name) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + HOTWORDNAME
				+ " = ?";
		Cursor c = db.rawQuery(sql, new String[] { hotword_name });
		int countCursor = c.getCount();
		c.close();
		if (countCursor > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * delete hot search words form database
	 */
	public static void deleteAllData() {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "delete from " + TABLE_NAME;
		db.execSQL(sql);
		db.close();
	}
	
}
