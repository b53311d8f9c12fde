/*
 * Passes the open database and row id straight to CharacterLookup to build the text.
 */
package com.kk.dict.xinhuazidian;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.dispatch.CharacterLookup;

public class XinhuaTextHelper {

    static String queryText(SQLiteDatabase db, int id) {
        return CharacterLookup.lookupText(db, id);
    }
}
