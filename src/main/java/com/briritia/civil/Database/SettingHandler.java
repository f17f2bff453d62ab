/*
 * Stores string settings in a one-table SQLite database, settings.db, keyed by a text code;
 * SelectByCode reads one value and UpdateCurrant writes one.
 */
package com.briritia.civil.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingHandler extends SQLiteOpenHelper {

    public SettingHandler(Context context) {
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (code TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String SelectByCode(String code) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE code = ?", new String[]{code})) {
            // An absent code gives an empty string, which callers cannot tell apart from a stored
            // empty value.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void UpdateCurrant(String code, String value) {
        // INSERT OR REPLACE on the primary key overwrites an existing code, so each code keeps a
        // single row.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO settings VALUES (?, ?)", new Object[]{code, value});
    }
}
