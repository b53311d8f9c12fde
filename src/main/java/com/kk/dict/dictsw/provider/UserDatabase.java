/*
 * Keeps the user's own data in a private SQLite file, opened through a single process-wide helper.
 * getInstance builds the helper once from the application context, and onCreate creates all four
 * tables the first time the file is opened. Callers such as SearchHistoryManager fetch the
 * instance and open the writable database themselves.
 */
package com.kk.dict.dictsw.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用私有的用户数据库：查询历史、生词本、搜索历史和功能包记录
 */
public class UserDatabase extends SQLiteOpenHelper {
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_MY_NEW_WORD = "my_new_word";
    public static final String TABLE_SEARCH_HISTORY = "search_history";
    public static final String TABLE_PACKAGE = "package";

    private static UserDatabase sInstance;

    public static synchronized UserDatabase getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the helper does not hold on to whichever
            // Activity called first.
            sInstance = new UserDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    private UserDatabase(Context context) {
        // The version is 1 and onUpgrade is empty, so raising this number would leave existing
        // tables unchanged.
        super(context, "dictsw_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // history and my_new_word share one layout. UNIQUE on word makes a second plain insert of
        // the same word fail instead of creating a duplicate.
        for (String table : new String[] { TABLE_HISTORY, TABLE_MY_NEW_WORD }) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT UNIQUE,"
                    + " pinyin TEXT, zipin INTEGER, type INTEGER, time INTEGER)");
        }
        db.execSQL("CREATE TABLE " + TABLE_SEARCH_HISTORY
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT UNIQUE, type INTEGER, time INTEGER)");
        // res_name is the primary key, giving one row per package name as produced by
        // DictUtil.getResName.
        db.execSQL("CREATE TABLE " + TABLE_PACKAGE + " (res_name TEXT PRIMARY KEY, version_code INTEGER,"
                + " current_version_code INTEGER, support_version INTEGER, size INTEGER, user_version INTEGER,"
                + " update_content TEXT, md5 TEXT, download_url TEXT, downloaded_bytes INTEGER, downloaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
