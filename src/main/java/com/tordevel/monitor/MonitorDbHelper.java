/*
 * Opens the monitor's SQLite database and, on first use, creates the single log table keyed by
 * timestamp. Upgrades change nothing.
 */
package com.tordevel.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MonitorDbHelper extends SQLiteOpenHelper
{
  public MonitorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, null, version);
  }

  public final void onCreate(SQLiteDatabase db)
  {
    // timestamp is the primary key, so two logs from the same second collide and the second insert
    // is rejected.
    db.execSQL("create table if not exists mz_monitor_log(timestamp integer primary key, reporturl varchar, retrytimes integer, panelId varchar, userId varchar)");
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}
