/*
 * Keeps failed monitor reports in SQLite so they can be retried, with caps on rows, retries and
 * age. saveLog is the entry point: from the retry count it decides whether a row is new, due for
 * an update, too old or retried too often. It then calls the private insert, update or delete
 * helpers. Each helper opens its own helper and database and closes them before returning. All
 * instance methods are synchronized on the singleton.
 */
package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class MonitorLogStore
{
  private static final Integer maxRecords = Integer.valueOf(100);
  /**
   * 2592000 seconds is 30 days.
   */
  private static final Integer expireSeconds = Integer.valueOf(2592000);
  private static Integer dbVersion = Integer.valueOf(2);
  private static MonitorLogStore instance = null;
  /**
   * saveLog deletes a row once its retry count reaches one less than this value, so with 20 the
   * cutoff is 19.
   */
  private static Integer maxRetryTimes = Integer.valueOf(20);
  private Context context;

  private MonitorLogStore(Context context)
  {
    this.context = context;
  }

  protected static MonitorLogStore getInstance(Context context)
  {
    // Locks on the application context. The first caller's context is kept for every later
    // database open.
    synchronized (context.getApplicationContext())
    {
      if (instance == null)
        instance = new MonitorLogStore(context);
      return instance;
    }
  }

  private synchronized void insertLog(ContentValues values)
  {
    MonitorDbHelper dbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.insert("mz_monitor_log", null, values);
    db.close();
    dbHelper.close();
  }

  private synchronized void deleteLog(Integer timestamp)
  {
    MonitorDbHelper dbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete("mz_monitor_log", "timestamp=?", new String[] { String.valueOf(timestamp) });
    dbHelper.close();
    db.close();
    dbHelper.close();
  }

  private synchronized void updateLog(Integer timestamp, ContentValues values)
  {
    MonitorDbHelper dbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.update("mz_monitor_log", values, "timestamp=?", new String[] { String.valueOf(timestamp) });
    db.close();
    dbHelper.close();
  }

  private synchronized void removeOldest()
  {
    MonitorDbHelper dbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Sorting by timestamp and limiting to one row picks the oldest entry. saveLog calls this only
    // when the table holds 100 rows, so moveToFirst finds a row.
    Cursor cursor = db.query("mz_monitor_log", null, "timestamp", null, null, null, "timestamp ASC", "1");
    cursor.moveToFirst();
    Integer oldestTimestamp = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("timestamp")));
    cursor.close();
    db.delete("mz_monitor_log", "timestamp=?", new String[] { String.valueOf(oldestTimestamp) });
    db.close();
    dbHelper.close();
  }

  public final synchronized void saveLog(ContentValues values)
  {
    Integer retryTimes = values.getAsInteger("retrytimes");
    // Example: a retrytimes of 19 or more deletes the row by its timestamp instead of saving it
    // again.
    if (retryTimes.intValue() >= -1 + maxRetryTimes.intValue())
    {
      deleteLog(values.getAsInteger("timestamp"));
      return;
    }
    if (retryTimes.intValue() > 0)
    {
      Integer timestamp = values.getAsInteger("timestamp");
      // A row first logged more than 30 days ago is dropped. With now at 3,000,000, the cutoff is
      // 408,000, so a timestamp of 400,000 is deleted.
      Integer cutoff = Integer.valueOf(Integer.valueOf((int)(System.currentTimeMillis() / 1000L)).intValue() - expireSeconds.intValue());
      if (timestamp.intValue() < cutoff.intValue())
      {
        System.out.println("log exprired.");
        deleteLog(timestamp);
        return;
      }
      System.out.println("add retrytimes.");
      // Retried rows already exist, so they are updated in place by timestamp rather than
      // inserted.
      updateLog(timestamp, values);
      return;
    }
    // Only first-time failures, with a retry count of 0 or less, reach here. When 100 rows exist,
    // the oldest row is removed and these values are not written in this call.
    if (!isFull())
    {
      System.out.println("write db");
      insertLog(values);
      return;
    }
    System.out.println("over capacity");
    removeOldest();
  }

  public final synchronized ArrayList<ContentValues> getAllLogs()
  {
    MonitorDbHelper dbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.query("mz_monitor_log", new String[] { "timestamp", "retrytimes", "reporturl", "panelId", "userId" }, null, null, null, null, null);
    // Returns null, not an empty list, when the table has no rows.
    ArrayList<ContentValues> logs = null;
    if (cursor.getCount() > 0)
    {
      logs = new ArrayList<ContentValues>();
      while (cursor.moveToNext())
      {
        ContentValues log = new ContentValues();
        log.put("timestamp", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("timestamp"))));
        log.put("retrytimes", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("retrytimes"))));
        log.put("reporturl", cursor.getString(cursor.getColumnIndex("reporturl")));
        log.put("panelId", cursor.getString(cursor.getColumnIndex("panelId")));
        log.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
        logs.add(log);
      }
    }
    cursor.close();
    db.close();
    dbHelper.close();
    return logs;
  }

  private synchronized boolean isFull()
  {
    MonitorDbHelper dbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // Counts rows by loading their timestamps. The store counts as full at 100 or more rows.
    Cursor cursor = db.query("mz_monitor_log", new String[] { "timestamp" }, null, null, null, null, null);
    int rowCount = cursor.getCount();
    cursor.close();
    db.close();
    dbHelper.close();
    return rowCount >= maxRecords.intValue();
  }
}
