/*
 * SQLiteOpenHelper for "fenmeVel.db" at version 7. It creates the message, message_recent, user,
 * hotword and drafts tables. On upgrade it adds the drafts table, and for versions before 6 it
 * also builds message_recent from existing private messages. The current user id is read from
 * shared preferences when the helper is built and is used only by that migration. Both DAOs each
 * create their own helper over this same file.
 */
package com.fenmevel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenmevel.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class FenmeVelDatabase extends SQLiteOpenHelper {
	private static final String TAG = "FenmeVelDatabase"; 
	/**
	 * onUpgrade acts only when newVersion is 7, so raising this number needs new upgrade branches,
	 * or existing databases get no schema changes.
	 */
	private static final int DATABASE_VERSION = 7;
	public static final String DATABASE_NAME = "fenmeVel.db";
	
	private String current_user_id;
	
	public FenmeVelDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		SharedPreferences sp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		// Read once at construction; it defaults to "" when no user is stored, and the migration
		// then filters messages against an empty id.
		current_user_id = sp.getString("user_id", "");
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets every table directly, so these statements must stay in line with
		// what the upgrade branches add.
		db.execSQL("CREATE TABLE message (msgid text primary key on conflict replace, from_user text, to_user text, time date , text text, extra text , maintype text , subtype text , state text , from_userid text , to_userid text)");
		db.execSQL("CREATE TABLE message_recent (msgid text primary key on conflict replace, from_user text, to_user text, time date , text text, extra text , maintype text , subtype text , state text , from_userid text , to_userid text, recentKey text)");
		db.execSQL("CREATE TABLE user (_id integer primary key autoincrement, user_id text, username text, username_pinyin text, username_simple_pinyin text, sex text , bio text, email text, phone text , avata_url text , cover_url text, confirmation text , need_confirmation text , state text , friends_count text , followers_count text , favourites_count text , info_count text , columns_count text , is_followed text )");
		db.execSQL(HotwordsDao.CREATE_TABLE);
		db.execSQL(DraftsDao.CREATE_TABLE);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 6 database already has message_recent, so only the drafts table is missing.
		if(oldVersion == 6 && newVersion == 7) {
			db.execSQL(DraftsDao.CREATE_TABLE);
			
		}
		
		// Databases older than 6 lack both drafts and message_recent, so both are created before
		// the table is filled.
		if(oldVersion < 6 && newVersion == 7) {
			
			List<String> idList = new ArrayList<String>();
			
			db.execSQL(DraftsDao.CREATE_TABLE);
			db.execSQL("CREATE TABLE message_recent (msgid text primary key on conflict replace, from_user text, to_user text, time date , text text, extra text , maintype text , subtype text , state text , from_userid text , to_userid text, recentKey text)");
			// every other user the current user has exchanged private messages with
			String sql = "SELECT DISTINCT (uid) FROM (select from_userid as uid from message WHERE maintype == 0 AND from_userid<>? union all select to_userid as uid from message WHERE maintype == 0 AND to_userid<>?) ";
			
			// Both placeholders take the current user id; UNION ALL joins the other party from
			// sent and received private messages, and DISTINCT removes repeats.
			Cursor cursor = db.rawQuery(sql, new String[] {current_user_id, current_user_id});
			cursor.moveToFirst();
			while(false == cursor.isAfterLast()) {
				String Userid = cursor.getString(cursor.getColumnIndex("uid"));
				if(!current_user_id.equals(Userid)) {
					idList.add(Userid);
				}
				cursor.moveToNext();
			}
			
			// With no conversations the new tables stay empty; returning here skips the copy step.
			if(idList.isEmpty()) {
				return;
			}
			
			// copy the latest private message with each user into message_recent
			sql = "INSERT INTO message_recent ( msgid,from_user,to_user,time,text,extra,maintype,subtype,state,from_userid,to_userid,recentKey)  SELECT  msgid,from_user,to_user,time,text,extra,maintype,subtype,state,from_userid,to_userid,?  FROM message WHERE maintype=0 and (from_userid=? or to_userid=?) order by time desc LIMIT 1";
			
			for(String temp : idList) {
				// recentKey is the current id joined to the other id, so "12" and "34" give
				// "1234". ORDER BY time DESC LIMIT 1 copies only the newest message with that
				// user.
				db.execSQL(sql, new String[] {current_user_id + temp, temp, temp}); 
			}
			
		}
		
	}

	/**
	 * Drops all five tables; IF EXISTS lets it run even when some are missing. It does not
	 * recreate them.
	 */
	public void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS message_recent");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS " +  HotwordsDao.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " +  DraftsDao.TABLE_NAME);
	}

}
