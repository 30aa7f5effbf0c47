package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Persists failed monitor reports in SQLite so they can be retried later. Rows are keyed by their
 * timestamp in seconds.
 */
public final class MonitorLogStore
{
  /**
   * Once this many rows are stored, a new first-time log is not inserted.
   */
  private static final Integer maxRecords = Integer.valueOf(100);
  /**
   * 2592000 seconds is 30 days. Retried logs older than this are dropped.
   */
  private static final Integer expireSeconds = Integer.valueOf(2592000);
  private static Integer dbVersion = Integer.valueOf(2);
  private static MonitorLogStore instance = null;
  private static Integer maxRetryTimes = Integer.valueOf(20);
  private Context context;

  private MonitorLogStore(Context paramContext)
  {
    this.context = paramContext;
  }

  protected static MonitorLogStore getInstance(Context paramContext)
  {
    synchronized (paramContext.getApplicationContext())
    {
      if (instance == null)
        instance = new MonitorLogStore(paramContext);
      MonitorLogStore localMonitorLogStore = instance;
      return localMonitorLogStore;
    }
  }

  private synchronized void insertLog(ContentValues paramContentValues)
  {
    // Each operation opens its own helper and database and closes them again, so no connection is
    // held between calls.
    MonitorDbHelper localMonitorDbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase localSQLiteDatabase = localMonitorDbHelper.getWritableDatabase();
    localSQLiteDatabase.insert("mz_monitor_log", null, paramContentValues);
    localSQLiteDatabase.close();
    localMonitorDbHelper.close();
  }

  private synchronized void deleteLog(Integer paramInteger)
  {
    MonitorDbHelper localMonitorDbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase localSQLiteDatabase = localMonitorDbHelper.getWritableDatabase();
    // The timestamp is the primary key, so this removes at most one row.
    localSQLiteDatabase.delete("mz_monitor_log", "timestamp=?", new String[] { String.valueOf(paramInteger) });
    localMonitorDbHelper.close();
    localSQLiteDatabase.close();
    localMonitorDbHelper.close();
  }

  private synchronized void updateLog(Integer paramInteger, ContentValues paramContentValues)
  {
    MonitorDbHelper localMonitorDbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase localSQLiteDatabase = localMonitorDbHelper.getWritableDatabase();
    localSQLiteDatabase.update("mz_monitor_log", paramContentValues, "timestamp=?", new String[] { String.valueOf(paramInteger) });
    localSQLiteDatabase.close();
    localMonitorDbHelper.close();
  }

  private synchronized void removeOldest()
  {
    MonitorDbHelper localMonitorDbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase localSQLiteDatabase = localMonitorDbHelper.getWritableDatabase();
    // Returns the row with the smallest timestamp. The cursor must not be empty, or getInt fails.
    Cursor localCursor = localSQLiteDatabase.query("mz_monitor_log", null, "timestamp", null, null, null, "timestamp ASC", "1");
    localCursor.moveToFirst();
    Integer localInteger = Integer.valueOf(localCursor.getInt(localCursor.getColumnIndex("timestamp")));
    localCursor.close();
    localSQLiteDatabase.delete("mz_monitor_log", "timestamp=?", new String[] { String.valueOf(localInteger) });
    localSQLiteDatabase.close();
    localMonitorDbHelper.close();
  }

  public final synchronized void saveLog(ContentValues paramContentValues)
  {
    Integer localInteger = paramContentValues.getAsInteger("retrytimes");
    // With maxRetryTimes 20, a log arriving with retrytimes 19 or more is deleted instead of being
    // saved again.
    if (localInteger.intValue() >= -1 + maxRetryTimes.intValue())
    {
      deleteLog(paramContentValues.getAsInteger("timestamp"));
      return;
    }
    // A positive retry count means the row already exists, so it is updated or expired rather than
    // inserted.
    if (localInteger.intValue() > 0)
    {
      Integer localInteger2 = paramContentValues.getAsInteger("timestamp");
      // The cutoff is the current time in seconds minus 30 days, truncated to int.
      Integer localInteger3 = Integer.valueOf(Integer.valueOf((int)(System.currentTimeMillis() / 1000L)).intValue() - expireSeconds.intValue());
      if (localInteger2.intValue() < localInteger3.intValue())
      {
        System.out.println("log exprired.");
        deleteLog(localInteger2);
        return;
      }
      System.out.println("add retrytimes.");
      updateLog(localInteger2, paramContentValues);
      return;
    }
    if (!isFull())
    {
      System.out.println("write db");
      insertLog(paramContentValues);
      return;
    }
    System.out.println("over capacity");
    // When the store is full, the oldest row is removed and the incoming log is not written.
    removeOldest();
  }

  public final synchronized ArrayList<ContentValues> getAllLogs()
  {
    MonitorDbHelper localMonitorDbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase localSQLiteDatabase = localMonitorDbHelper.getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.query("mz_monitor_log", new String[] { "timestamp", "retrytimes", "reporturl", "panelId", "userId" }, null, null, null, null, null);
    // Returns null, not an empty list, when the table has no rows.
    ArrayList<ContentValues> localArrayList = null;
    if (localCursor.getCount() > 0)
    {
      localArrayList = new ArrayList<ContentValues>();
      while (localCursor.moveToNext())
      {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("timestamp", Integer.valueOf(localCursor.getInt(localCursor.getColumnIndex("timestamp"))));
        localContentValues.put("retrytimes", Integer.valueOf(localCursor.getInt(localCursor.getColumnIndex("retrytimes"))));
        localContentValues.put("reporturl", localCursor.getString(localCursor.getColumnIndex("reporturl")));
        localContentValues.put("panelId", localCursor.getString(localCursor.getColumnIndex("panelId")));
        localContentValues.put("userId", localCursor.getString(localCursor.getColumnIndex("userId")));
        localArrayList.add(localContentValues);
      }
    }
    localCursor.close();
    localSQLiteDatabase.close();
    localMonitorDbHelper.close();
    return localArrayList;
  }

  private synchronized boolean isFull()
  {
    MonitorDbHelper localMonitorDbHelper = new MonitorDbHelper(this.context, "mzmonitor", null, dbVersion.intValue());
    SQLiteDatabase localSQLiteDatabase = localMonitorDbHelper.getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.query("mz_monitor_log", new String[] { "timestamp" }, null, null, null, null, null);
    // Rows are counted by fetching every timestamp.
    int i = localCursor.getCount();
    localCursor.close();
    localSQLiteDatabase.close();
    localMonitorDbHelper.close();
    return i >= maxRecords.intValue();
  }
}
