/*
 * Stores chat messages in SQLite and keeps a second table that holds only the latest plain message
 * of each conversation pair. insertMessage writes every message into the full message table and,
 * for main type "0", replaces that conversation's row here, keyed by the two user ids joined
 * together. The read methods return conversation partners, all latest rows, or a map from partner
 * to row, and the update and delete methods change rows by user id. All database work goes through
 * the shared static helper, which only the private constructor sets, so getInstance must be called
 * before any static method.
 */
package com.fenmevel.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenmevel.model.MessageVo;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MessageRecentDao {
	private static final String TAG = "MessageRecentDao";

	public static final String TABLE_NAME = "message_recent";

	private static MessageRecentDao instance = null;

	/**
	 * Shared by every static method; stays null until getInstance first runs.
	 */
	private static FenmeVelDatabase msgOpenHelper;

	public static final String MSGID = "msgid";

	public static final String FROM = "from_user";

	public static final String TO = "to_user";

	public static final String TIME = "time";

	public static final String TEXT = "text";

	public static final String EXTRA = "extra";

	public static final String MAINTYPE = "maintype";

	public static final String SUBTYPE = "subtype";

	public static final String STATE = "state";

	public static final String FROM_USERID = "from_userid";

	public static final String TO_USERID = "to_userid";
	
	/**
	 * Holds the two user ids joined into one string, so a single value names a conversation in
	 * either direction; insertMessage uses it to keep one row per pair.
	 */
	public static final String KEY = "recentKey";

	/**
	 * The msgid primary key replaces an existing row with the same id instead of failing the
	 * insert.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ MSGID + " text primary key on conflict replace, "
			+ FROM + " text, "
			+ TO + " text, "
			+ TIME + " date , "
			+ TEXT + " text, "
			+ EXTRA + " text , "
			+ MAINTYPE + " text , "
			+ SUBTYPE + " text , "
			+ STATE + " text , "
			+ FROM_USERID + " text , "
			+ TO_USERID + " text, "
			+ KEY + " text)";

	public static final String[] TABLE_COLUMNS = new String[] { MSGID, FROM, TO,
			TIME, TEXT , EXTRA , MAINTYPE , SUBTYPE , STATE , FROM_USERID , TO_USERID};

	private SharedPreferences userSp;
	
	private MessageRecentDao(Context context) {
		msgOpenHelper = new FenmeVelDatabase(context);
	}

	/**
	 * The context is used only on the first call; every later call returns the same object.
	 */
	public static synchronized MessageRecentDao getInstance(Context context) {
		if (instance == null) {
			instance = new MessageRecentDao(context);
		}
		return instance;
	}

	public static synchronized void insertMessage(MessageVo msg,String state,String uid) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		// Waits in 10 ms steps while the database lock is held before writing.
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	     String msgid = msg.getMsgid();
	     String time = msg.getTime();
	     // A missing id gets a random UUID and a missing time gets the current time, so every row
	     // has a primary key and a time to sort by.
	     if(TextUtils.isEmpty(msgid)){
	    	 msgid = UUID.randomUUID().toString();
	     }
	     if(TextUtils.isEmpty(time)){
	    	 time = Utils.getTime();
	     }
		try {
			String to = msg.getTo();
			String from = msg.getFrom();
			ContentValues initialValues = new ContentValues();
			initialValues.put(MSGID, msgid);
			initialValues.put(FROM, from);
			initialValues.put(TO, to);
			initialValues.put(TIME, time);
			initialValues.put(TEXT, msg.getText());
			initialValues.put(EXTRA, msg.getExtra());
			initialValues.put(MAINTYPE, msg.getMaintype());
			initialValues.put(SUBTYPE, msg.getSubtype());
			initialValues.put(STATE, state);
			String from_userid = null;
			// Both parties are stored as JSON objects. getString throws when "user_id" is absent
			// or the text is not JSON, and the catch below then skips both inserts, because they
			// come after this parsing.
			if(from != null){				
				JSONObject fromJson = new JSONObject(from);
				from_userid = fromJson.getString("user_id");
			}
			String to_userid = null;
			if(to != null){
				JSONObject toJson = new JSONObject(to);
				to_userid = toJson.getString("user_id");
			}
			initialValues.put(FROM_USERID, from_userid);
			initialValues.put(TO_USERID, to_userid);
			// Every message goes into the full message table, whatever its main type; only type
			// "0" reaches this table.
			db.insert(MessageDao.TABLE_NAME, null, initialValues);
			// For example, a message from "a" to "b" gives "ab". When uid is "b", the receive
			// branch gives "ba", the same key "b" produces when sending to "a", so both directions
			// share one row. A null id joins in as the text "null".
			String theKey = from_userid + to_userid;
			if(uid != null && uid.equals(to_userid)){//接收的消息 用户放后
				theKey = to_userid + from_userid;
			}
			initialValues.put(KEY, theKey);
			// Deleting by key before inserting leaves only the newest type "0" message of each
			// conversation.
			if("0".equals(msg.getMaintype())){//每条最近消息只存留最新的一条
				String sql = "delete FROM " + TABLE_NAME + " WHERE "+ KEY +"=? ";
				db.execSQL(sql, new String[]{ theKey });
				db.insert(TABLE_NAME, null, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		db.close();
	}

	/**
	 * Returns the id of everyone the user has exchanged type 0 messages with, one entry per id,
	 * sorted by time in descending order. When the id is null, it returns an empty list without
	 * touching the database.
	 */
	public static synchronized List<String> queryUserId(String current_user_id){
		List<String> userIdList = new ArrayList<String>();
		if(current_user_id != null){			
			SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
			while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The union takes both the sender side and the receiver side of each row. Each side
			// drops the current user, so only the other party's id remains, and group by removes
			// the duplicates.
			String sql = "SELECT (uid) FROM (" +
					"select * FROM (" +
					"select "+ FROM_USERID +" as uid,"+ TIME +" from " + TABLE_NAME + " WHERE "+
					MAINTYPE + " == 0"+ " AND " + FROM_USERID + "<>?"
					+ " union all " +
					"select "+ TO_USERID +" as uid,"+ TIME +" from " + TABLE_NAME + " WHERE "+
					MAINTYPE + " == 0"+ " AND " + TO_USERID + "<>?) ) " +
					" group by (uid)  order by "+ TIME +" desc ";
			Cursor c = db.rawQuery(sql,new String[]{current_user_id,current_user_id});
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String user_id = c.getString(c.getColumnIndex("uid"));
				userIdList.add(user_id);
				c.moveToNext();
			}
			c.close();
			db.close();
		}
		return userIdList;
	}

	// 查询所有消息
	public static synchronized List<MessageVo> queryAll(){
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		List<MessageVo> msgList = new ArrayList<MessageVo>();
		String sql = "SELECT * FROM " + TABLE_NAME + " order by ["+TIME + "] desc";
		Cursor c = db.rawQuery(sql, null);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			MessageVo msg = new MessageVo();
			msg.setFrom_userid(c.getString(c.getColumnIndex(FROM_USERID)));
			msg.setTo_userid(c.getString(c.getColumnIndex(TO_USERID)));
			msg.setMsgid(c.getString(c.getColumnIndex(MSGID)));
			msg.setFrom(c.getString(c.getColumnIndex(FROM)));
			msg.setTo(c.getString(c.getColumnIndex(TO)));
			msg.setTime(c.getString(c.getColumnIndex(TIME)));
			msg.setText(c.getString(c.getColumnIndex(TEXT)));
			msg.setExtra(c.getString(c.getColumnIndex(EXTRA)));
			msg.setMaintype(c.getString(c.getColumnIndex(MAINTYPE)));			
			msg.setSubtype(c.getString(c.getColumnIndex(SUBTYPE)));
			msg.setState(c.getString(c.getColumnIndex(STATE)));
			msg.setFrom_userid(c.getString(c.getColumnIndex(FROM_USERID)));
			msg.setTo_userid(c.getString(c.getColumnIndex(TO_USERID)));
			msgList.add(msg);
			c.moveToNext();
		}
		c.close();
		db.close();
		return msgList;
	}

	/**
	 * Maps each conversation partner's id to its row. When user_id sent the row, the key is the
	 * receiver; otherwise it is the sender. A null user_id keys every row by its sender, and rows
	 * with the same partner overwrite each other in cursor order.
	 */
	public static synchronized Map<String,MessageVo> queryAllretMap(String user_id){
		Map<String,MessageVo> retMap = new HashMap<String,MessageVo>();
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			MessageVo msg = new MessageVo();
			String fromUserId = c.getString(c.getColumnIndex(FROM_USERID));
			msg.setFrom_userid(fromUserId);
			String toUserId = c.getString(c.getColumnIndex(TO_USERID));
			msg.setTo_userid(toUserId);
			msg.setMsgid(c.getString(c.getColumnIndex(MSGID)));
			msg.setFrom(c.getString(c.getColumnIndex(FROM)));
			msg.setTo(c.getString(c.getColumnIndex(TO)));
			msg.setTime(c.getString(c.getColumnIndex(TIME)));
			msg.setText(c.getString(c.getColumnIndex(TEXT)));
			msg.setExtra(c.getString(c.getColumnIndex(EXTRA)));
			msg.setMaintype(c.getString(c.getColumnIndex(MAINTYPE)));			
			msg.setSubtype(c.getString(c.getColumnIndex(SUBTYPE)));
			msg.setState(c.getString(c.getColumnIndex(STATE)));
			msg.setFrom_userid(c.getString(c.getColumnIndex(FROM_USERID)));
			msg.setTo_userid(c.getString(c.getColumnIndex(TO_USERID)));
			if(user_id != null && user_id.equals(fromUserId))
				retMap.put(toUserId, msg);
			else
				retMap.put(fromUserId, msg);
			c.moveToNext();
		}
		c.close();
		db.close();
		return retMap;
	}
	
	/**
	 * Marks unread (state 0) type 0 rows sent by user_id as read (state 1); only this table
	 * changes.
	 */
	public void updateMsg2Readed(String user_id) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "update "+ TABLE_NAME +" set "+ STATE +" =1 where "+ FROM_USERID +"=? and "+ STATE +"=0 and "+ MAINTYPE +"=0";
		db.execSQL(sql, new String[] { user_id });
		db.close();
	}

	/**
	 * Removes every row in this table and in the full message table where user_id is the sender or
	 * the receiver.
	 */
	public static void deteteChat(String user_id) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "delete FROM " + TABLE_NAME + " WHERE "+ FROM_USERID +"=? or "+ TO_USERID + "=?";
		db.execSQL(sql, new String[]{ user_id , user_id });
		//删除消息
		String deteteMesSql = "delete FROM " + 
				MessageDao.TABLE_NAME + " WHERE "+ MessageDao.FROM_USERID +
				"=? or "+ MessageDao.TO_USERID + "=?";
		db.execSQL(deteteMesSql, new String[]{ user_id , user_id });
		db.close();
	}

	/**
	 * getWritableDatabase opens the database if it is closed, so this call may open it only to
	 * close it again.
	 */
	public static synchronized void closeDB() {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		if(db.isOpen())
			db.close();
	}

}
