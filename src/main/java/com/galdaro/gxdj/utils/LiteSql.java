/*
 * Thin helpers over AppDatabase: open a writable database, and run a raw SQL query against a
 * database the caller supplies.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LiteSql {

    public static SQLiteDatabase getDatabase(Context context) {
        return new AppDatabase(context).getWritableDatabase();
    }

    /**
     * Runs sql with no bind arguments on the given database; the context is not used.
     */
    public static Cursor query(Context context, String sql, SQLiteDatabase db) {
        return db.rawQuery(sql, null);
    }
}
