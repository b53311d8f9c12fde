/*
 * Reads one row of the zi table by _id into an Entry, fetching only the columns the caller's flag
 * bits pick. buildColumns maps the bits to column names, queryById always adds _id and runs the
 * query, and readEntry fills fields from the first row. Errors are reported to Analytics and
 * produce an empty Entry, and the cursor is closed in every case.
 */
package com.kk.dict.xinhuazidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.dispatch.BlobDecoder;
import com.kk.dict.stat.Analytics;

import java.util.LinkedList;
import java.util.List;

public class XinhuaQuery {
    /**
     * Bit values for requestMask; 8 and 16 add py and pinyin to the selected columns, so for
     * example FLAG_ZI | FLAG_PY is 10.
     */
    public static final long FLAG_ID = 1L;
    public static final long FLAG_ZI = 2L;
    public static final long FLAG_ZHUJIE = 4L;
    public static final long FLAG_PY = 8L;
    public static final long FLAG_PINYIN = 16L;
    public static final long FLAG_MASK = 65535L;
    private static final String TABLE_NAME = "zi";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ZI = "zi";
    private static final String COLUMN_ZHUJIE = "zhujie";
    private static final String COLUMN_PY = "py";
    private static final String COLUMN_PINYIN = "pinyin";

    static Entry queryById(SQLiteDatabase db, int id, long requestMask) {
        // ORing in FLAG_ID turns a mask of 4 into 5, which selects _id and zhujie.
        List columnList = buildColumns(requestMask | FLAG_ID);
        String[] columns = (String[])columnList.toArray(new String[0]);
        String selection = "_id=" + id;
        Entry entry = new Entry();

        Cursor cursor = null;

        try {
            cursor = db.query("zi", columns, selection, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Assigned only on success, so an exception inside readEntry still returns the
                // empty Entry made above.
                entry = readEntry(columnList, cursor);
            }
        } catch (Exception e) {
            StackTraceElement trace = (new Throwable()).getStackTrace()[0];
            Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entry;
    }

    /**
     * id, zi and zhujie are copied only when their column was selected; unselected fields keep 0
     * or null, and a NULL zi or zhujie in the row becomes an empty string.
     */
    private static Entry readEntry(List<String> columns, Cursor cursor) {
        Entry entry = new Entry();
        int index;
        if (columns.contains(COLUMN_ID)) {
            index = cursor.getColumnIndex(COLUMN_ID);
            entry.id = cursor.getInt(index);
        }

        if (columns.contains(COLUMN_ZI)) {
            index = cursor.getColumnIndex(COLUMN_ZI);
            entry.zi = cursor.getString(index);
            if (entry.zi == null) {
                entry.zi = "";
            }
        }

        if (columns.contains(COLUMN_ZHUJIE)) {
            index = cursor.getColumnIndex(COLUMN_ZHUJIE);
            byte[] blob = cursor.getBlob(index);
            if (blob != null) {
                // 只解码16字节整数倍的部分
                int size = blob.length / 16 * 16;
                // A 20-byte blob is cut to 16 bytes and decoded; a 15-byte one gives 0, skips
                // decoding and ends as an empty zhujie.
                if (size >= 16) {
                    entry.zhujie = BlobDecoder.decode(blob, size);
                }
            }

            if (entry.zhujie == null) {
                entry.zhujie = "";
            }
        }

        return entry;
    }

    /**
     * Column order is fixed by the checks below, not by the caller; bits other than these five are
     * ignored.
     */
    private static List<String> buildColumns(long mask) {
        List columns = new LinkedList();
        if ((mask & FLAG_ID) != 0L) {
            columns.add(COLUMN_ID);
        }

        if ((mask & FLAG_ZI) != 0L) {
            columns.add(COLUMN_ZI);
        }

        if ((mask & FLAG_ZHUJIE) != 0L) {
            columns.add(COLUMN_ZHUJIE);
        }

        if ((mask & FLAG_PY) != 0L) {
            columns.add(COLUMN_PY);
        }

        if ((mask & FLAG_PINYIN) != 0L) {
            columns.add(COLUMN_PINYIN);
        }

        return columns;
    }

    public static class Entry {
        public int id;
        public String zi;
        public String zhujie;
        public String py;
        public String pinyin;

        public Entry() {
        }
    }
}
