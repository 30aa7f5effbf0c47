package com.tordevel.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MonitorDbHelper extends SQLiteOpenHelper
{
  public MonitorDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    // The cursor factory argument is ignored, and null is always passed on.
    super(paramContext, paramString, null, paramInt);
  }

  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    // Because timestamp is the primary key, two logs from the same second cannot both be stored.
    paramSQLiteDatabase.execSQL("create table if not exists mz_monitor_log(timestamp integer primary key, reporturl varchar, retrytimes integer, panelId varchar, userId varchar)");
  }

  /**
   * Upgrades do nothing, so the version 2 schema is the same as the one created here.
   */
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }
}
