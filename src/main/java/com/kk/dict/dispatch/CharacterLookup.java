package com.kk.dict.dispatch;

import android.database.sqlite.SQLiteDatabase;

/**
 * 根据id，拼出相应的内容。各词典的正文只存在编码过的 BLOB 列里，而 BlobDecoder 不解码，
 * 所以这里没有可拼的文字，一律返回空串。
 */
public class CharacterLookup {

    private CharacterLookup() {
    }

    public static String lookupText(SQLiteDatabase db, int _id) {
        // The result is never null, and db and _id are not read.
        return "";
    }
}
