package com.belnenex.browser.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind StorageManager: favorites, history, bookmarks and suggestions (search words
 * and visited pages), with the tables and columns that StorageManager's queries name.
 */
public class StorageSQLOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "browser_storage.db";
    private static final int DB_VERSION = 1;

    public static final String TB_FAVORITE = "favorite";
    public static final String TB_HISTORY = "history";
    public static final String TB_BOOKMARK = "bookmark";
    public static final String TB_SUGGEST = "suggest";

    public StorageSQLOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TB_FAVORITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT, title TEXT, color_icon TEXT, issystem INTEGER DEFAULT 0)");
        // url_date_id is "date ; url": a page visited again on the same day replaces its row
        // (insertWithOnConflict REPLACE), so history keeps one row per page and day.
        db.execSQL("CREATE TABLE " + TB_HISTORY + " (my_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT, title TEXT, time INTEGER, url_date_id TEXT UNIQUE)");
        db.execSQL("CREATE TABLE " + TB_BOOKMARK + " (mark_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT, title TEXT, folder TEXT)");
        db.execSQL("CREATE TABLE " + TB_SUGGEST + " (my_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "word_or_title TEXT, url TEXT, use_times INTEGER DEFAULT 0, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
