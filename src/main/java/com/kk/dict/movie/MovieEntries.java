package com.kk.dict.movie;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stat.Analytics;

import java.util.LinkedList;
import java.util.List;

/**
 * 笔顺动画库 movie.db（下载包类型 5）的读取。表结构：
 * <pre>
 * PRAGMA user_version = 2;   -- MovieDatabase.needsInit 要求 >= 2
 * CREATE TABLE movie(_id INTEGER PRIMARY KEY, data BLOB);
 * </pre>
 * _id 是汉字的 Unicode 码位（同 zi._id）；data 是这个字的笔顺动画：一张 GIF 图，
 * 各帧依次多画一笔，可用 android.graphics.Movie.decodeByteArray 播放。data 原样读出，不经 BlobDecoder。
 */
public class MovieEntries {

    public static final long FLAG_ID = 1;            // _id
    public static final long FLAG_DATA = 1 << 1;     // data

    /**
     * Any property value with bit 1 set selects data as well; bits above bit 1 have no effect.
     */
    public static final long FLAG_ALL = 0xffff;

    private static final String TABLE_NAME = "movie";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "data";

    public static class MovieEntry {
        public int id;
        public byte[] data;

        public MovieEntry() {
        }
    }

    /**
     * FLAG_ID is always added. With no row or on error the entry has id 0 and null data.
     */
    static MovieEntry queryEntry(SQLiteDatabase db, int _id, long property) {
        // The id is always read, because containsEntry treats id 0 as "no row".
        property = property | FLAG_ID;

        List<String> columns = columnsFor(property);
        String query = COLUMN_ID + "=?";
        MovieEntry entry = new MovieEntry();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]),
                    query, new String[]{String.valueOf(_id)}, null, null, null);
            // _id is the primary key, so at most one row matches and only the first is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                entry = readEntry(columns, cursor);
            }
        } catch (Exception e) {
            // This records the file and line of this statement inside queryEntry, not where e was
            // thrown.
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

    /**
     * True when movie.db has a row for this character.
     */
    static boolean containsEntry(SQLiteDatabase db, int _id) {
        // This is false both when no row matches and when the query fails. A row whose _id is 0
        // would also read as absent.
        return queryEntry(db, _id, FLAG_ID).id != 0;
    }

    private static MovieEntry readEntry(List<String> columns, Cursor cursor) {
        MovieEntry entry = new MovieEntry();
        if (columns.contains(COLUMN_ID)) {
            entry.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_DATA)) {
            entry.data = cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA));
        }
        return entry;
    }

    /**
     * For example, property 1 gives ["_id"], and FLAG_ALL gives ["_id", "data"].
     */
    private static List<String> columnsFor(long property) {
        List<String> list = new LinkedList<String>();
        if ((FLAG_ID & property) != 0) {
            list.add(COLUMN_ID);
        }
        if ((FLAG_DATA & property) != 0) {
            list.add(COLUMN_DATA);
        }
        return list;
    }
}
