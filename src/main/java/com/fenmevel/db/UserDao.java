/*
 * Keeps a local SQLite cache of user records in one table whose columns are all text, with static
 * helpers to insert, list, search and delete them. getInstance must run once with a Context before
 * any static method is called, because that call creates the shared open helper the methods reach
 * through mOpenHelper. Both insert paths call isExit first, so a user_id that is already stored is
 * skipped rather than added again. The three list queries each build UserVo objects column by
 * column from a cursor, filtering on fixed values of the state column. The insert, query and
 * delete methods close the database they open before returning.
 */
package com.fenmevel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmevel.model.UserVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the table schema and column names; it has no instance fields, and every
 * operation is a static method.
 */
public class UserDao {

	private static final String TAG = "UserDao";
	/**
	 * Created lazily by getInstance and never replaced afterwards, so Context arguments passed to
	 * later calls are ignored.
	 */
	private static UserDao instance = null;
	/**
	 * Static so the static helpers can reach it; it stays null until the first getInstance call,
	 * so calling any helper before that fails with a NullPointerException.
	 */
	private static FenmeVelDatabase mOpenHelper = null;

	public static final String TABLE_NAME = "user";
	public static final String _ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String USERNAME = "username";
	public static final String USERNAME_PINYIN = "username_pinyin";
	public static final String USERNAME_SIMPLE_PINYIN = "username_simple_pinyin";
	public static final String SEX = "sex";
	public static final String BIO = "bio";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String AVATA_URL = "avata_url";
	public static final String COVER_URL = "cover_url";
	public static final String CONFIRMATION = "confirmation";
	public static final String NEED_CONFIRMATION = "need_confirmation";
	public static final String STATE = "state";
	/** 我的好友数量 */
	public static final String FRIENDS_COUNT = "friends_count";
	public static final String FOLLOWERS_COUNT = "followers_count";
	public static final String FAVOURITES_COUNT = "favourites_count";
	public static final String INFO_COUNT = "info_count";
	/** 专栏数量 */
	public static final String COLUMNS_COUNT = "columns_count";
	/** 当前用户是否已经关注 */
	public static final String IS_FOLLOWED = "is_followed";

	/**
	 * _id is the SQLite autoincrement key, while user_id carries no unique constraint, so keeping
	 * user_id unique depends on the isExit checks in the insert methods. Counts and flags are
	 * stored as text and read back with getString.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ _ID
			+ " integer primary key autoincrement, "
			+ USER_ID
			+ " text, "
			+ USERNAME
			+ " text, "
			+ USERNAME_PINYIN
			+ " text, "
			+ USERNAME_SIMPLE_PINYIN
			+ " text, "
			+ SEX
			+ " text , "
			+ BIO
			+ " text, "
			+ EMAIL
			+ " text, "
			+ PHONE
			+ " text , "
			+ AVATA_URL
			+ " text , "
			+ COVER_URL
			+ " text, "
			+ CONFIRMATION
			+ " text , "
			+ NEED_CONFIRMATION
			+ " text , "
			+ STATE
			+ " text , "
			+ FRIENDS_COUNT
			+ " text , "
			+ FOLLOWERS_COUNT
			+ " text , "
			+ FAVOURITES_COUNT
			+ " text , " + INFO_COUNT + " text , " + COLUMNS_COUNT + " text , " + IS_FOLLOWED + " text )";

	/**
	 * Private so getInstance is the only entry point; each construction replaces the shared
	 * helper, which is why it must run only once.
	 */
	private UserDao(Context context) {
		mOpenHelper = new FenmeVelDatabase(context);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot both construct the DAO and swap
	 * the shared helper.
	 */
	public static synchronized UserDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserDao(context);
		}
		return instance;
	}

	/**
	 * Writes each listed user whose user_id is not yet stored, all inside one transaction so the
	 * batch commits or rolls back together; an empty list commits an empty transaction.
	 */
	public static void insertInfoList(List<UserVo> userList) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			for (int i = 0; i < userList.size(); i++) {
				UserVo mUser = userList.get(i);
				String user_id = mUser.getUser_id();
				// A row already present for this user_id is left as it is, not updated, so newer
				// field values in the list are dropped for that user.
				if (!isExit(user_id)) {
					ContentValues initialValues = new ContentValues();
					initialValues.put(USER_ID, user_id);
					initialValues.put(USERNAME, mUser.getUsername());
					initialValues.put(USERNAME_PINYIN,
							mUser.getUsername_pinyin());
					initialValues.put(USERNAME_SIMPLE_PINYIN,
							mUser.getUsername_simple_pinyin());
					initialValues.put(SEX, mUser.getSex());
					initialValues.put(BIO, mUser.getBio());
					initialValues.put(EMAIL, mUser.getEmail());
					initialValues.put(PHONE, mUser.getPhone());
					initialValues.put(AVATA_URL, mUser.getAvata_url());
					initialValues.put(COVER_URL, mUser.getCover_url());
					initialValues.put(CONFIRMATION, mUser.getConfirmation());
					initialValues.put(NEED_CONFIRMATION,
							mUser.getNeed_confirmation());
					initialValues.put(FRIENDS_COUNT, mUser.getFriends_count());
					initialValues
							.put(FOLLOWERS_COUNT, mUser.getFollowers_count());
					initialValues.put(FAVOURITES_COUNT,
							mUser.getFavourites_count());
					initialValues.put(INFO_COUNT, mUser.getInfo_count());
					initialValues.put(COLUMNS_COUNT, mUser.getColumns_count());
					initialValues.put(IS_FOLLOWED, mUser.getIs_followed());
					initialValues.put(STATE, mUser.getState());

					// insert reports a failed row by returning -1 rather than throwing, so such a
					// row is skipped while the rest of the batch still commits.
					db.insert(TABLE_NAME, null, initialValues);
				}
			}
			// Reached only if no step threw; without this mark, endTransaction rolls back every
			// row of the batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// a failed insert leaves the transaction uncommitted
		} finally {
			// endTransaction commits or rolls back depending on whether setTransactionSuccessful
			// ran, and it has to run before the database is closed.
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Returns users whose state equals "both", sorted by the simple pinyin column under Android's
	 * LOCALIZED collation; an empty table gives an empty list.
	 */
	public static List<UserVo> queryContacts() {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		List<UserVo> userList = new ArrayList<UserVo>();
		String sql = "SELECT * FROM " + TABLE_NAME + " where " + STATE
				+ " = ? order by " + USERNAME_SIMPLE_PINYIN + " COLLATE LOCALIZED";
		Cursor c = db.rawQuery(sql, new String[] { "both" });
		// On an empty result the cursor already reports isAfterLast, so the loop body never runs
		// and the list stays empty.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			UserVo mUser = new UserVo();
			mUser.setUser_id(c.getString(c.getColumnIndex(USER_ID)));
			mUser.setUsername(c.getString(c.getColumnIndex(USERNAME)));
			mUser.setUsername_pinyin(c.getString(c
					.getColumnIndex(USERNAME_PINYIN)));
			mUser.setUsername_simple_pinyin(c.getString(c
					.getColumnIndex(USERNAME_SIMPLE_PINYIN)));
			mUser.setSex(c.getString(c.getColumnIndex(SEX)));
			mUser.setBio(c.getString(c.getColumnIndex(BIO)));
			mUser.setEmail(c.getString(c.getColumnIndex(EMAIL)));
			mUser.setPhone(c.getString(c.getColumnIndex(PHONE)));
			mUser.setAvata_url(c.getString(c.getColumnIndex(AVATA_URL)));
			mUser.setCover_url(c.getString(c.getColumnIndex(COVER_URL)));
			mUser.setConfirmation(c.getString(c.getColumnIndex(CONFIRMATION)));
			mUser.setNeed_confirmation(c.getString(c.getColumnIndex(NEED_CONFIRMATION)));
			mUser.setFriends_count(c.getString(c.getColumnIndex(FRIENDS_COUNT)));
			mUser.setFollowers_count(c
					.getString(c.getColumnIndex(FOLLOWERS_COUNT)));
			mUser.setFavourites_count(c.getString(c
					.getColumnIndex(FAVOURITES_COUNT)));
			mUser.setInfo_count(c.getString(c.getColumnIndex(INFO_COUNT)));
			mUser.setIs_followed(c.getString(c.getColumnIndex(IS_FOLLOWED)));
			mUser.setColumns_count(c.getString(c.getColumnIndex(COLUMNS_COUNT)));
			mUser.setState(c.getString(c.getColumnIndex(STATE)));
			userList.add(mUser);
			c.moveToNext();
		}
		c.close();
		db.close();

		return userList;
	}

	/**
	 * Maps rows the same way as queryContacts, but widens the filter to state "both" or "to" and
	 * keeps the same localized pinyin ordering.
	 */
	public static List<UserVo> queryFollowed() {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		List<UserVo> userList = new ArrayList<UserVo>();
		String sql = "SELECT * FROM " + TABLE_NAME + " where " + STATE
				+ " = ? or "+STATE+" = ? order by " + USERNAME_SIMPLE_PINYIN + " COLLATE LOCALIZED";
		Cursor c = db.rawQuery(sql, new String[] { "both","to" });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			UserVo mUser = new UserVo();
			mUser.setUser_id(c.getString(c.getColumnIndex(USER_ID)));
			mUser.setUsername(c.getString(c.getColumnIndex(USERNAME)));
			mUser.setUsername_pinyin(c.getString(c
					.getColumnIndex(USERNAME_PINYIN)));
			mUser.setUsername_simple_pinyin(c.getString(c
					.getColumnIndex(USERNAME_SIMPLE_PINYIN)));
			mUser.setSex(c.getString(c.getColumnIndex(SEX)));
			mUser.setBio(c.getString(c.getColumnIndex(BIO)));
			mUser.setEmail(c.getString(c.getColumnIndex(EMAIL)));
			mUser.setPhone(c.getString(c.getColumnIndex(PHONE)));
			mUser.setAvata_url(c.getString(c.getColumnIndex(AVATA_URL)));
			mUser.setCover_url(c.getString(c.getColumnIndex(COVER_URL)));
			mUser.setConfirmation(c.getString(c.getColumnIndex(CONFIRMATION)));
			mUser.setNeed_confirmation(c.getString(c.getColumnIndex(NEED_CONFIRMATION)));
			mUser.setFriends_count(c.getString(c.getColumnIndex(FRIENDS_COUNT)));
			mUser.setFollowers_count(c
					.getString(c.getColumnIndex(FOLLOWERS_COUNT)));
			mUser.setFavourites_count(c.getString(c
					.getColumnIndex(FAVOURITES_COUNT)));
			mUser.setInfo_count(c.getString(c.getColumnIndex(INFO_COUNT)));
			mUser.setIs_followed(c.getString(c.getColumnIndex(IS_FOLLOWED)));
			mUser.setColumns_count(c.getString(c.getColumnIndex(COLUMNS_COUNT)));
			mUser.setState(c.getString(c.getColumnIndex(STATE)));
			userList.add(mUser);
			c.moveToNext();
		}
		c.close();
		db.close();

		return userList;
	}
	
	/**
	 * Prefix search among users with state "both": a row matches when its username or email starts
	 * with input. For example, input "li" matches the username "lina". There is no ORDER BY, so
	 * SQLite decides the row order.
	 */
	public static List<UserVo> queryUser(String input) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		List<UserVo> userList = new ArrayList<UserVo>();
		String sql = "SELECT * FROM " + TABLE_NAME + " where " + 
				" "+STATE+" = ? and ("+USERNAME+" like ? or "+EMAIL+" like ?)";
		// The input is bound as a parameter, yet % and _ inside it still act as LIKE wildcards.
		// SQLite's LIKE also ignores ASCII case by default, so "Li" matches "lina" too.
		Cursor c = db.rawQuery(sql, new String[] { "both", input + "%", input + "%" });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			UserVo mUser = new UserVo();
			mUser.setUser_id(c.getString(c.getColumnIndex(USER_ID)));
			mUser.setUsername(c.getString(c.getColumnIndex(USERNAME)));
			mUser.setUsername_pinyin(c.getString(c
					.getColumnIndex(USERNAME_PINYIN)));
			mUser.setUsername_simple_pinyin(c.getString(c
					.getColumnIndex(USERNAME_SIMPLE_PINYIN)));
			mUser.setSex(c.getString(c.getColumnIndex(SEX)));
			mUser.setBio(c.getString(c.getColumnIndex(BIO)));
			mUser.setEmail(c.getString(c.getColumnIndex(EMAIL)));
			mUser.setPhone(c.getString(c.getColumnIndex(PHONE)));
			mUser.setAvata_url(c.getString(c.getColumnIndex(AVATA_URL)));
			mUser.setCover_url(c.getString(c.getColumnIndex(COVER_URL)));
			mUser.setConfirmation(c.getString(c.getColumnIndex(CONFIRMATION)));
			mUser.setNeed_confirmation(c.getString(c.getColumnIndex(NEED_CONFIRMATION)));
			mUser.setFriends_count(c.getString(c.getColumnIndex(FRIENDS_COUNT)));
			mUser.setFollowers_count(c
					.getString(c.getColumnIndex(FOLLOWERS_COUNT)));
			mUser.setFavourites_count(c.getString(c
					.getColumnIndex(FAVOURITES_COUNT)));
			mUser.setInfo_count(c.getString(c.getColumnIndex(INFO_COUNT)));
			mUser.setIs_followed(c.getString(c.getColumnIndex(IS_FOLLOWED)));
			mUser.setColumns_count(c.getString(c.getColumnIndex(COLUMNS_COUNT)));
			userList.add(mUser);
			c.moveToNext();
		}
		c.close();
		db.close();

		return userList;
	}

	/**
	 * Single-row counterpart of insertInfoList, without a transaction: it does nothing when the
	 * user_id already exists, and it never updates an existing row.
	 */
	public static void insertUser(UserVo mUser) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String user_id = mUser.getUser_id();
		if (!isExit(user_id)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(USER_ID, user_id);
			initialValues.put(USERNAME, mUser.getUsername());
			initialValues.put(USERNAME_PINYIN, mUser.getUsername_pinyin());
			initialValues.put(USERNAME_SIMPLE_PINYIN,
					mUser.getUsername_simple_pinyin());
			initialValues.put(SEX, mUser.getSex());
			initialValues.put(BIO, mUser.getBio());
			initialValues.put(EMAIL, mUser.getEmail());
			initialValues.put(PHONE, mUser.getPhone());
			initialValues.put(AVATA_URL, mUser.getAvata_url());
			initialValues.put(COVER_URL, mUser.getCover_url());
			initialValues.put(CONFIRMATION, mUser.getConfirmation());
			initialValues.put(NEED_CONFIRMATION, mUser.getNeed_confirmation());
			initialValues.put(FRIENDS_COUNT, mUser.getFriends_count());
			initialValues.put(FOLLOWERS_COUNT, mUser.getFollowers_count());
			initialValues.put(FAVOURITES_COUNT, mUser.getFavourites_count());
			initialValues.put(INFO_COUNT, mUser.getInfo_count());
			initialValues.put(COLUMNS_COUNT, mUser.getColumns_count());
			initialValues.put(IS_FOLLOWED, mUser.getIs_followed());
			initialValues.put(STATE, mUser.getState());
			// A failed insert returns -1, and nothing here checks that value, so the failure
			// passes silently.
			db.insert(TABLE_NAME, null, initialValues);
		}
		db.close();
	}

	/**
	 * Deletes every row whose user_id matches; an id with no matching row leaves the table
	 * unchanged.
	 */
	public static void deteteUser(String user_id) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "delete FROM " + TABLE_NAME + " WHERE " + USER_ID + "=?";
		db.execSQL(sql, new String[] { user_id });
		db.close();
	}

	/**
	 * 判断某用户是否存在
	 * */
	public static boolean isExit(String user_id) {
		// Existence test that both insert methods run before writing: it counts the rows matching
		// user_id and reports true when there is at least one.
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		String sql = "select * from " + TABLE_NAME + " where " + USER_ID
				+ " = ?";
		Cursor c = db.rawQuery(sql, new String[] { user_id });
		// getCount walks the whole result, so every matching row is counted, not just the first
		// one.
		int count = c.getCount();
		c.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}
