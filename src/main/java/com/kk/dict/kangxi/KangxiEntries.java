/*
 * Reads one row of the kangxi table into a KangxiEntry, selecting only the columns whose bits are
 * set in a property mask. queryEntry adds the _id bit, turns the mask into a column list with
 * columnsFor, queries by id and hands the first row to readEntry. readEntry reads just the listed
 * columns and replaces null text with an empty string. If no row matches or an error occurs, the
 * error is reported to Analytics and the caller gets an entry with id 0 and null strings.
 */
package com.kk.dict.kangxi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.dispatch.BlobDecoder;
import com.kk.dict.stat.Analytics;

import java.util.LinkedList;
import java.util.List;

public class KangxiEntries {

    /**
     * Bit flags for the property mask; columnsFor turns each set bit into one column.
     */
    public static final long FLAG_ID = 1;            // _id
    public static final long FLAG_ZI = 1 << 1;       // zi
    public static final long FLAG_ZHUJIE = 1 << 2;   // zhujie

    /**
     * All three column bits are set in this mask, so it selects every column.
     */
    public static final long FLAG_ALL = 0xffff;

    private static final String TABLE_NAME = "kangxi";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ZI = "zi";
    private static final String COLUMN_ZHUJIE = "zhujie";

    public static class KangxiEntry {
        public int id;
        public String zi;
        public String zhujie;

        public KangxiEntry() {
        }
    }

    static KangxiEntry queryEntry(SQLiteDatabase db, int _id, long property) {
        // The _id bit is forced on, so a found entry always carries its id.
        property = property | FLAG_ID;

        List<String> columns = columnsFor(property);
        String query = COLUMN_ID + "=" + _id;
        KangxiEntry entry = new KangxiEntry();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]),
                    query, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                entry = readEntry(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement stackElement = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackElement.getFileName()+":"+stackElement.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    private static KangxiEntry readEntry(List<String> columns, Cursor cursor) {
        KangxiEntry entry = new KangxiEntry();
        // Columns missing from the list keep their defaults: id 0 and null strings.
        if(columns.contains(COLUMN_ID)){
            int uniIdx = cursor.getColumnIndex(COLUMN_ID);
            entry.id = cursor.getInt(uniIdx);
        }
        if (columns.contains(COLUMN_ZI)) {
            int nameIdx = cursor.getColumnIndex(COLUMN_ZI);
            entry.zi = cursor.getString(nameIdx);
            if (entry.zi == null) {
                entry.zi = "";
            }
        }
        if (columns.contains(COLUMN_ZHUJIE)) {
            int zhujieIdx = cursor.getColumnIndex(COLUMN_ZHUJIE);
            byte[] blob = cursor.getBlob(zhujieIdx);
            if (blob != null) {
                // only whole 16-byte blocks are decoded
                int size = (blob.length / 16) * 16;
                if(size >= 16) {
                    entry.zhujie = BlobDecoder.decode(blob,size);
                }
            }
            if (entry.zhujie == null) {
                entry.zhujie = "";
            }
        }
        return entry;
    }

    /**
     * Column order follows the bit order: _id, zi, zhujie.
     */
    private static List<String> columnsFor(long property) {
        List<String> list = new LinkedList<String>();
        if ((FLAG_ID & property) != 0) {
            list.add(COLUMN_ID);
        }
        if ((FLAG_ZI & property) != 0) {
            list.add(COLUMN_ZI);
        }
        if ((FLAG_ZHUJIE & property) != 0) {
            list.add(COLUMN_ZHUJIE);
        }

        return list;
    }
}
