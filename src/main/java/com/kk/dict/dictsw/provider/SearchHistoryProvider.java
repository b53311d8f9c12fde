/*
 * Keeps search text with its type and a timestamp in the search_history table. Every method is
 * public and runs on the calling thread through the shared UserDatabase writable handle. Writes
 * use CONFLICT_REPLACE and reads order by time and then _id, so each newly added text comes out
 * first.
 */
package com.kk.dict.dictsw.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史，存于 UserDatabase 的 search_history 表；以文字为键，同一文字只留一条
 */
public class SearchHistoryProvider {

    /**
     * 一条搜索历史；type 1 为拼音，2 为汉字
     */
    public static class SearchHistoryItem {
        public String text;
        public int type;

        public SearchHistoryItem() {
        }
    }

    /**
     * 记下一条搜索历史，时间记为当前时间；已有的同一文字被替换到最前
     */
    public static void addRecord(Context context, String text, int type) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // REPLACE deletes a row that clashes on a unique key and inserts a fresh one, so searching
        // the same text again moves it to the top with a new time.
        db.insertWithOnConflict(UserDatabase.TABLE_SEARCH_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 全部搜索历史，最新的在前
     */
    public static List<SearchHistoryItem> loadRecords(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
        // Only text and type are loaded; time is used for ordering and is not kept in the items.
        Cursor cursor = db.query(UserDatabase.TABLE_SEARCH_HISTORY, new String[] { "text", "type" },
                null, null, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                SearchHistoryItem item = new SearchHistoryItem();
                item.text = cursor.getString(0);
                item.type = cursor.getInt(1);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * 删除一条搜索历史
     */
    public static void delete(Context context, String text) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // Matches the exact text; when that text is not present, nothing changes.
        db.delete(UserDatabase.TABLE_SEARCH_HISTORY, "text=?", new String[] { text });
    }

    /**
     * 清空搜索历史
     */
    public static void clear(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(UserDatabase.TABLE_SEARCH_HISTORY, null, null);
    }
}
