package com.fenmevel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDao {
	private static final String TAG = "MessageDao";

	public static final String TABLE_NAME = "message";

	private static MessageDao instance = null;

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
			+ TO_USERID + " text)";

	public static final String[] TABLE_COLUMNS = new String[] { MSGID, FROM, TO,
			TIME, TEXT , EXTRA , MAINTYPE , SUBTYPE , STATE , FROM_USERID , TO_USERID};

	private MessageDao(Context context) {
		msgOpenHelper = new FenmeVelDatabase(context);
	}

	public static synchronized MessageDao getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDao(context);
		}
		return instance;
	}
	
	public static synchronized List<MessageVo> queryMsgbyTimeDesc(String user_id,int page) {
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		List<MessageVo> msgList = new ArrayList<MessageVo>();
		
		String sql = "SELECT * FROM ( " +
				"SELECT * FROM " + TABLE_NAME + 
				" WHERE ("+ FROM_USERID +"=? OR "+ TO_USERID +"=?) AND " + MAINTYPE + "=0" + 
				" order by ["+ TIME +"] desc LIMIT ? OFFSET ?) order by [" + TIME + "]";
		Cursor c = db.rawQuery(sql,new String[]{user_id,user_id,"10",page*10+""});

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
	
	public static synchronized int queryUnReadCount(String user_id) {
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "SELECT count(*) FROM "+ TABLE_NAME +" WHERE "+ FROM_USERID +"=? and "+ MAINTYPE +" =?" + "and "+ STATE +"=?";
		Cursor c = db.rawQuery(sql, new String[]{user_id , "0" , "0"});
		int count = 0;
		if (c != null && c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();
		return count;
	}

	public void updateMsg2Readed(String user_id) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "update "+ TABLE_NAME +" set "+ STATE +" =1 where "+ FROM_USERID +"=? and "+ STATE +"=0 and "+ MAINTYPE +"=0";
		db.execSQL(sql, new String[] { user_id });
		sql = "update "+ MessageRecentDao.TABLE_NAME +" set "+ MessageRecentDao.STATE +" =1 where "+ MessageRecentDao.FROM_USERID +"=? and "+ MessageRecentDao.STATE +"=0 and "+ MessageRecentDao.MAINTYPE +"=0";
		db.execSQL(sql, new String[] { user_id });
		db.close();
	}
	
	public void updateMsgTime(String msgID ,String time) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "update "+ TABLE_NAME +" set "+ TIME +" = ? where "+ MSGID +" =?";
		db.execSQL(sql, new String[] { time , msgID });
		sql = "update "+ MessageRecentDao.TABLE_NAME +" set "+ MessageRecentDao.TIME +" = ? where "+ MessageRecentDao.MSGID +" =?";
		db.execSQL(sql, new String[] { time , msgID });
		db.close();
	}

	// 查询所有通告 按时间倒序
	public static synchronized List<MessageVo> queryNotification(){
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "select * from " + TABLE_NAME + " where " +MAINTYPE +
		"=? order by " + TIME + " desc";
		Cursor c = db.rawQuery(sql,new String[]{"1"});
		c.moveToFirst();
		List<MessageVo> msgList = new ArrayList<MessageVo>();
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
	
	public static synchronized int queryMessageCount(){
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "select count(*) from " + TABLE_NAME + " where "+ MAINTYPE +"==0 and "+ STATE +"=0";
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if (c != null && c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();
		db.close();
		return count;
	}

	public static void deteteMsg(String msgid) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "delete FROM " + TABLE_NAME + " WHERE "+ MSGID +"=?";
		db.execSQL(sql, new String[]{ msgid });
		db.close();
	}

	public static synchronized int queryNotificationCount(){
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "select count(*) from " + TABLE_NAME + " where "+ MAINTYPE +"==1 and "+ STATE +"==0";
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if (c != null && c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();
		db.close();
		return count;
	}

	public synchronized int queryMsgAndNotificationCount(){
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "select count(*) from " + TABLE_NAME + " where ("+ MAINTYPE +"==0 or "+ MAINTYPE +"==1) and "+ STATE +"==0";
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if (c != null && c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();
		db.close();
		return count;
	}

	public static synchronized int queryFriendsUpdateCount(String from_userid){
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sql = "select count(*) from " + TABLE_NAME + " where "+ MAINTYPE +"==2 and "+ FROM_USERID +" = ?";
		Cursor c = db.rawQuery(sql, new String[]{ from_userid });
		int count = 0;
		if (c != null && c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();
		db.close();
		return count;
	}
	
	public static void deteteFriendsUpdateMsg(String from_userid) {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "delete FROM " + TABLE_NAME + " WHERE "+ MAINTYPE +"==2 and "+ FROM_USERID +" = ?";
		db.execSQL(sql, new String[]{ from_userid });
		db.close();
	}
	
	public static synchronized Map<String,Integer> queryUpdateCount(List<UserVo> userList){
		SQLiteDatabase db = msgOpenHelper.getReadableDatabase();
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Map<String,Integer> map = new HashMap<String,Integer>();
		for(int i = 0 ; i < userList.size() ; i ++){
			UserVo u = userList.get(i);
			String user_id = u.getUser_id();
			String sql = "select count(*) from " + TABLE_NAME + " where "+ MAINTYPE +"==2 and "+ FROM_USERID +" = ?";
			Cursor c = db.rawQuery(sql, new String[]{ user_id });
			int count = 0;
			if (c != null && c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("count(*)"));
			}
			map.put(user_id, count);
			c.close();
		}
		db.close();
		return map;
	}
	
	public static void updateNotification2Readed(){
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		String sql = "update "+ TABLE_NAME +" set "+ STATE +" =1 where "+ STATE +"==? and "+ MAINTYPE +"==?";
		db.execSQL(sql, new String[] { "0", "1"});
		db.close();
	}
	
	public static synchronized void closeDB() {
		SQLiteDatabase db = msgOpenHelper.getWritableDatabase();
		if(db.isOpen())
			db.close();
	}

}
