/*
 * Opens velvonex_event.db at version 1 and creates the event table the first time the file is
 * opened.
 */
package com.velvonex.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地事件库 (明文 SQLite) , 只有一张 event 表 , 由 EventDao 读写
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "velvonex_event.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // is_send defaults to 0, so a new row counts as unsent until it is marked. An INTEGER
        // PRIMARY KEY id is assigned by SQLite when an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS event (" +
                "id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "type INT, " +
                "uid TEXT, " +
                "user_name TEXT, " +
                "create_time INT, " +
                "is_send INT DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every stored event, sent or not, and then
        // rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS event");
        onCreate(db);
    }
}
