/*
 * Stores and checks search history in the search_history table of UserDatabase, through a lazily
 * created singleton. Each call opens the writable database using the context in AppPaths, so
 * AppPaths.context must be set before the first use.
 */
package com.kk.dict.dispatch.history;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.common.AppPaths;
import com.kk.dict.dictsw.provider.UserDatabase;

/**
 * SearchHistoryRequester 的数据来源：UserDatabase 的 search_history 表
 */
public class SearchHistoryManager {
    private static SearchHistoryManager sInstance;

    public static synchronized SearchHistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new SearchHistoryManager();
        }
        return sInstance;
    }

    private SearchHistoryManager() {
    }

    /**
     * 记下一条搜索历史，时间为 time；已有的同一文字只更新时间
     */
    public SearchHistoryEntries.SearchHistoryEntry add(String text, long time) {
        SQLiteDatabase db = UserDatabase.getInstance(AppPaths.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", time);
        // Update first and insert only when no row matched. A repeated search moves the existing
        // row's time instead of breaking the UNIQUE constraint on text. The type column is left
        // null on insert.
        if (db.update(UserDatabase.TABLE_SEARCH_HISTORY, values, "text=?", new String[] { text }) == 0) {
            values.put("text", text);
            db.insert(UserDatabase.TABLE_SEARCH_HISTORY, null, values);
        }
        // The returned entry carries no data; callers get only a new non-null object.
        return new SearchHistoryEntries.SearchHistoryEntry();
    }

    /**
     * 搜索历史里是否有这段文字
     */
    public boolean contains(String text) {
        SQLiteDatabase db = UserDatabase.getInstance(AppPaths.context).getWritableDatabase();
        // Counts the matching rows. Because text is UNIQUE, the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(db, UserDatabase.TABLE_SEARCH_HISTORY, "text=?",
                new String[] { text }) > 0;
    }
}
