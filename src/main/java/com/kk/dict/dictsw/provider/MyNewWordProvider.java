/*
 * Keeps the word book in the my_new_word table with the same five columns as the history table,
 * and lists it newest first. add is public and takes its values from a WordInfo, storing info.zi
 * as word. DataManager runs the package-private query, delete and clear on its worker thread. All
 * methods use the writable handle of the shared UserDatabase.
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
 * 我的生词本，存于 UserDatabase 的 my_new_word 表；同一个字只留一条
 */
public class MyNewWordProvider {

    /**
     * 生词本里字的个数
     */
    public static int getCount(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, UserDatabase.TABLE_MY_NEW_WORD);
    }

    /**
     * 把详情页头部的字加入生词本，时间记为当前时间；已有的同一个字被替换到最前
     */
    public static void add(Context context, WordProvider.WordInfo info) {
        ContentValues values = new ContentValues();
        values.put("word", info.zi);
        values.put("pinyin", info.pinyin);
        values.put("zipin", info.zipin);
        values.put("type", info.type);
        // The timestamp is not written back to info, unlike HistoryContract.insert, which sets
        // record.time.
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // REPLACE deletes a row that clashes on a unique key and inserts a new one, so a re-added
        // word gets a fresh _id and time and moves to the top.
        db.insertWithOnConflict(UserDatabase.TABLE_MY_NEW_WORD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 生词本的全部字，最新的在前
     */
    static List<MyNewWordTag> query(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        List<MyNewWordTag> tags = new ArrayList<MyNewWordTag>();
        Cursor cursor = db.query(UserDatabase.TABLE_MY_NEW_WORD,
                new String[] { "word", "pinyin", "zipin", "type", "time" },
                null, null, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                MyNewWordTag tag = new MyNewWordTag();
                tag.word = cursor.getString(0);
                tag.pinyin = cursor.getString(1);
                tag.zipin = cursor.getInt(2);
                tag.type = cursor.getInt(3);
                tag.time = cursor.getLong(4);
                tags.add(tag);
            }
        } finally {
            cursor.close();
        }
        return tags;
    }

    /**
     * 从生词本删除一个字，删掉了返回 true
     */
    static boolean delete(Context context, MyNewWordTag tag) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // Deletes by word alone; true only when at least one row was removed.
        return db.delete(UserDatabase.TABLE_MY_NEW_WORD, "word=?", new String[] { tag.word }) > 0;
    }

    /**
     * 清空生词本
     */
    static boolean clear(Context context) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        db.delete(UserDatabase.TABLE_MY_NEW_WORD, null, null);
        // Always true, even when the table was already empty.
        return true;
    }

    /**
     * 生词本里的一个字；type 为 4 时是一个字
     */
    public static class MyNewWordTag {
        public String word;
        public String pinyin;
        public int zipin;
        public int type;
        public long time;
    }
}
