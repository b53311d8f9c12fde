/*
 * Fetches the text for a row id by delegating to CharacterLookup.lookupText.
 */
package com.kk.dict.kangxi;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.dispatch.CharacterLookup;

public class KangxiText {

    static String lookupText(SQLiteDatabase db, int _id){
        return CharacterLookup.lookupText(db,_id);
    }
}
