/*
 * Looks up the total and common character counts stored for one radical in the bushou_count table
 * of a database the caller has already opened. queryCounts selects only the two count columns and
 * copies them from the first matching row into a new Counts. It closes the cursor on every path.
 * If no row matches or the query throws, both counts stay at zero and the error goes to Analytics
 * instead of being rethrown.
 */
package com.kk.dict.chardb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stat.Analytics;

public class BushouCounts {

    private static final String TABLE_NAME = "bushou_count";

    private static final String ID_COLUMN = "_id";
    private static final String BUSHOU_COLUMN = "bushou";
    private static final String COUNT_COLUMN = "count";
    private static final String COMMON_COUNT_COLUMN = "common_count";

    /**
     * Result holder; queryCounts fills only count and commonCount, so id and bushou keep their
     * default values.
     */
    public static class Counts {

        public int id;
        public String bushou;
        public int count;
        public int commonCount;
    }

    static Counts queryCounts(SQLiteDatabase db, String bushou) {
        Counts c = new Counts();
        String[] columns = {COUNT_COLUMN, COMMON_COUNT_COLUMN};
        String query = BUSHOU_COLUMN + "=?";
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns, query, new String[]{bushou}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int countIdx = cursor.getColumnIndex(COUNT_COLUMN);
                c.count = cursor.getInt(countIdx);
                int commonCountIDx = cursor.getColumnIndex(COMMON_COUNT_COLUMN);
                c.commonCount = cursor.getInt(commonCountIDx);
            }
        } catch (Exception e) {
            // Element 0 of a newly created Throwable's stack trace is this method at this line, so
            // the report names this file and line rather than the call that failed.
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
