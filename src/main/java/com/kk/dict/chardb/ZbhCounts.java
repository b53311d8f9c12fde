/*
 * Looks up the total and common character counts stored for one zbh value in the zbh_count table
 * of a database the caller has already opened. queryCounts copies both counts from the first
 * matching row into a new Counts and always closes the cursor. If there is no row or the query
 * fails, both counts stay at zero, and the error is reported to Analytics rather than thrown.
 */
package com.kk.dict.chardb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stat.Analytics;

public class ZbhCounts {

    private static final String TABLE_NAME = "zbh_count";

    private static final String ID_COLUMN = "_id";
    private static final String ZBH_COLUMN = "zbh";
    private static final String COUNT_COLUMN = "count";
    private static final String COMMON_COUNT_COLUMN = "common_count";

    /**
     * Result holder; queryCounts fills only count and commonCount, so id and zbh keep their
     * defaults.
     */
    public static class Counts {

        public int id;
        public String zbh;
        public int count;
        public int commonCount;
    }

    static Counts queryCounts(SQLiteDatabase db, int zbh) {
        Counts c = new Counts();
        String[] columns = {COUNT_COLUMN, COMMON_COUNT_COLUMN};
        // The int is written straight into the where clause, for example "zbh= 12", so no
        // selection arguments are passed to query.
        String query = ZBH_COLUMN + "= " + zbh;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns, query, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int countIdx = cursor.getColumnIndex(COUNT_COLUMN);
                c.count = cursor.getInt(countIdx);
                int commonCountIDx = cursor.getColumnIndex(COMMON_COUNT_COLUMN);
                c.commonCount = cursor.getInt(commonCountIDx);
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
        return c;
    }
}
