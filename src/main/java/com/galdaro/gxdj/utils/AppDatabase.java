/*
 * SQLite helper for gxdj.db at version 1, creating a page cache table whose url column is unique
 * and a table of photo times per account.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 页面缓存和头像更新时间
 */
public class AppDatabase extends SQLiteOpenHelper {

    public AppDatabase(Context context) {
        super(context, "gxdj.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table appcache(url text unique, mine text, charset text, content text)");
        db.execSQL("create table photo(account text, time integer)");
    }

    /**
     * Nothing is migrated here, so raising the version number alone leaves existing tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
