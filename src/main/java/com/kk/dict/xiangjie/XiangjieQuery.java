/*
 * Reads single rows of the xiangjie table, by _id or by zi, into Entry objects. The caller's flag
 * bits choose the columns: buildColumns turns them into a column list, the query asks SQLite for
 * just those columns, and readEntry fills only the matching Entry fields from the first row. A
 * failure is reported to Analytics and yields an empty Entry, and the cursor is closed in every
 * case.
 */
package com.kk.dict.xiangjie;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.dispatch.BlobDecoder;
import com.kk.dict.stat.Analytics;

import java.util.LinkedList;
import java.util.List;

public class XiangjieQuery {
    /**
     * Bit flags that can be ORed together to choose columns; for example FLAG_ZI | FLAG_ZHUJIE is
     * 6 and selects zi and zhujie.
     */
    public static final long FLAG_ID = 1L;
    public static final long FLAG_ZI = 2L;
    public static final long FLAG_ZHUJIE = 4L;
    public static final long FLAG_MASK = 65535L;
    private static final String TABLE_NAME = "xiangjie";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ZI = "zi";
    private static final String COLUMN_ZHUJIE = "zhujie";

    static XiangjieQuery.Entry queryById(SQLiteDatabase db, int id, long requestMask) {
        // The id bit is always added, so _id is read even when the caller did not ask for it; with
        // flags 4 the mask becomes 5 and the columns are _id and zhujie.
        List columnList = buildColumns(requestMask | FLAG_ID);
        String[] columns = (String[]) columnList.toArray(new String[0]);
        // id is an int, so building the where clause by concatenation produces only a number, such
        // as _id=42.
        String selection = "_id=" + id;
        XiangjieQuery.Entry entry = new XiangjieQuery.Entry();

        Cursor cursor = null;
        try {
            cursor = db.query("xiangjie", columns, selection, null, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is used; when no row matches, the empty Entry made
                // above is returned.
                cursor.moveToFirst();

                //读入对应id的 zi, id(rowid), zhujie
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

        // If readEntry throws, entry still holds the empty Entry, because the assignment never
        // took place.
        return entry;
    }

    static XiangjieQuery.Entry queryByZi(SQLiteDatabase db, String zi, long requestMask) {
        // The zi bit is forced here instead, so _id is read only when FLAG_ID is passed; otherwise
        // entry.id stays 0.
        List columnList = buildColumns(requestMask | FLAG_ZI);
        String[] columns = (String[]) columnList.toArray(new String[0]);
        // The character is bound as a query argument rather than spliced into the SQL text.
        String selection = "zi=?";
        XiangjieQuery.Entry entry = new XiangjieQuery.Entry();

        Cursor cursor = null;
        try {
            cursor = db.query("xiangjie", columns, selection, new String[]{zi}, null, null, null) ;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // 读取/拼出对应的zi, id, zhujie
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
     * Fields whose column was not selected keep their defaults, 0 for id and null for the strings;
     * selected text columns that are NULL in the row become empty strings.
     */
    private static XiangjieQuery.Entry readEntry(List<String> columns, Cursor cursor) {
        XiangjieQuery.Entry entry = new XiangjieQuery.Entry();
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
                // Integer division drops the tail: a 37-byte blob gives size 32, while a blob
                // under 16 bytes gives 0, is not decoded and leaves zhujie empty.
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
     * Columns are added in the fixed order _id, zi, zhujie, whatever order the bits were combined
     * in; bits above 4 are ignored.
     */
    private static List<String> buildColumns(long mask) {
        List columns = new LinkedList();
        if ((mask & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }

        if ((mask & FLAG_ZI) != 0) {
            columns.add(COLUMN_ZI);
        }

        if ((mask & FLAG_ZHUJIE) != 0) {
            columns.add(COLUMN_ZHUJIE);
        }

        return columns;
    }

    public static class Entry {
        public int id;
        public String zi;
        public String zhujie;
    }
}
