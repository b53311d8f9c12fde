/*
 * Logs a corrupted database's path as an error report, then delegates to
 * DefaultDatabaseErrorHandler so the platform's usual corruption handling still happens.
 */
package com.kk.dict.dispatch;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stat.Analytics;

/**
 * 词典数据库损坏时上报，再交给系统的默认处理（删除损坏的文件；启动页或下载会重新放好它）。
 */
public class CorruptionHandler implements DatabaseErrorHandler {

    public CorruptionHandler() {
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        // The report is sent before delegating, while the path still names the file being handled.
        Analytics.reportError("CorruptionHandler", "database corrupted: " + dbObj.getPath());
        new DefaultDatabaseErrorHandler().onCorruption(dbObj);
    }
}
