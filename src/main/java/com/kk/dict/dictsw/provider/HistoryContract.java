/*
 * Reads and writes the history table through the writable handle of UserDatabase. DataManager runs
 * the package-private query, insert, delete and clear on its worker thread, while getCount is
 * public. Rows hold word, pinyin, zipin, type and time, and lists are ordered newest first. insert
 * uses CONFLICT_REPLACE, so a row that clashes with a unique key is deleted and a new one
 * inserted.
 */
package com.kk.dict.dictsw.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询历史（生词记录），存于 UserDatabase 的 history 表；同一个字只留一条
 */
public class HistoryContract {

    /**
     * 查询历史的条数
     */
    public static int getCount(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // queryNumEntries returns a long, which is cast to int here.
        return (int) DatabaseUtils.queryNumEntries(db, UserDatabase.TABLE_HISTORY);
    }

    /**
     * 全部查询历史，最新的在前
     */
    static List<HistoryRecord> query(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        List<HistoryRecord> records = new ArrayList<HistoryRecord>();
        Cursor cursor = db.query(UserDatabase.TABLE_HISTORY,
                new String[] { "word", "pinyin", "zipin", "type", "time" },
                null, null, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                HistoryRecord record = new HistoryRecord(cursor.getString(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getInt(3));
                record.time = cursor.getLong(4);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * 记下一条查询历史，时间记为当前时间；已有的同一个字被替换到最前
     */
    static void insert(Context context, HistoryRecord record) {
        // This changes the caller's record, so its time matches the stored row.
        record.time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("word", record.word);
        values.put("pinyin", record.pinyin);
        values.put("zipin", record.zipin);
        values.put("type", record.type);
        values.put("time", record.time);
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // REPLACE deletes the clashing row and inserts a fresh one, so the entry gets a new _id
        // and sorts first by time.
        db.insertWithOnConflict(UserDatabase.TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 删除一条查询历史，删掉了返回 true
     */
    static boolean delete(Context context, HistoryRecord record) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // Matches on word alone, in line with equals; pinyin, type and time play no part.
        return db.delete(UserDatabase.TABLE_HISTORY, "word=?", new String[] { record.word }) > 0;
    }

    /**
     * 清空查询历史
     */
    static boolean clear(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        db.delete(UserDatabase.TABLE_HISTORY, null, null);
        // Always true; the deleted row count is not checked, so clearing an empty table also
        // returns true.
        return true;
    }

    /**
     * 一条查询历史；type 为 4 时是一个字
     */
    public static class HistoryRecord {
        public String word;
        public String pinyin;
        public int zipin;
        public int type;
        public long time;

        public HistoryRecord(String word, String pinyin, int zipin, int type) {
            this.word = word;
            this.pinyin = pinyin;
            this.zipin = zipin;
            this.type = type;
        }

        /**
         * 表中一个字只有一条，字相同即同一条记录
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof HistoryRecord)) {
                return false;
            }
            HistoryRecord other = (HistoryRecord) o;
            // Two records with null words are equal; time and the other fields do not count, so a
            // refreshed record equals its older copy.
            return word == null ? other.word == null : word.equals(other.word);
        }

        @Override
        public int hashCode() {
            // Hashes only word, which keeps it consistent with equals.
            return word == null ? 0 : word.hashCode();
        }
    }
}
