/*
 * Gives lazy, read-only access to the xiangjie.db SQLite file in the dict folder under
 * AppPaths.dictswDir, usually through the shared instance from getInstance. Each public read first
 * calls openDatabase, which opens the file once, caches its user version and keeps the handle
 * until close. When the file is missing or cannot be opened, the reads return fallbacks instead of
 * throwing: 0, an empty string or an empty Entry. Row lookups go to XiangjieQuery and text
 * building to XiangjieTextHelper, and both are given the open handle.
 */
package com.kk.dict.xiangjie;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.common.AppPaths;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dispatch.CorruptionHandler;
import com.kk.dict.stat.Analytics;

import java.io.File;

public class XiangjieDatabase {
    /**
     * Lowest version needsUpgrade accepts, so a file that reports 1 or 2, or cannot be opened and
     * so gives 0, counts as outdated.
     */
    public static final int REQUIRED_VERSION = 3;
    public static final int DEFAULT_VERSION = 1;
    private static final String DB_NAME = "xiangjie.db";
    private static XiangjieDatabase instance = null;
    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    public XiangjieDatabase() {}

    /**
     * Creates the shared instance on the first call and only then makes sure the dict folder
     * exists; later calls return the same object without touching the disk.
     */
    public static XiangjieDatabase getInstance() {
        if (instance == null) {
            instance = new XiangjieDatabase();
            File dir = new File(AppPaths.dictswDir + "dict/");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return instance;
    }

    public String getDictDir() {
        return AppPaths.dictswDir + "dict/";
    }

    public String getDbName() {
        return DB_NAME;
    }

    public boolean isDatabaseExists() {
        String databaseFile = this.getDictDir() + this.getDbName();
        File file = new File(databaseFile);
        return file.exists();
    }

    public void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

        this.opened = false;
    }

    //获取现有的版本
    public int getVersion() {
        // 0 stands for a file that is missing or failed to open, which keeps it below
        // REQUIRED_VERSION.
        return this.openDatabase() ? this.version : 0;
    }

    //根据id，拼出相应的内容
    public String getText(int id) {
        return !this.openDatabase() ? "" : XiangjieTextHelper.queryText(this.database, id);
    }

    //根据id，返回 zi(id), zhujie　
    public XiangjieQuery.Entry getEntry(int id, long flags) {
        return !this.openDatabase() ? new XiangjieQuery.Entry() : XiangjieQuery.queryById(
                this.database, id, flags);
    }

    //根据zi，返回 zi, id, zhujie
    public XiangjieQuery.Entry getEntryByZi(String zi, long flags) {
        return !this.openDatabase() ? new XiangjieQuery.Entry() : XiangjieQuery.queryByZi(
                this.database, zi, flags);
    }

    private boolean openDatabase() {
        // The opened flag is set only after a successful open, so a failed attempt is tried again
        // on the next read.
        if (!this.opened) {
            String databaseFile = this.getDictDir() + this.getDbName();
            File file = new File(databaseFile);
            if (!file.exists()) return false;

            try {
                // API level 10 and below lack the openDatabase overload that takes an error
                // handler, so CorruptionHandler is attached only on newer releases.
                if (Build.VERSION.SDK_INT <= 10) {
                    this.database = SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    this.database = SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READONLY,
                            new CorruptionHandler());
                }

                // Read once per open; getVersion returns this cached value until close resets the
                // state.
                this.version = this.database.getVersion();
            } catch (Exception e) {
                StackTraceElement trace = (new Throwable()).getStackTrace()[0];
                Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
                // a handle opened before the failure is not kept
                this.close();
                return false;
            }

            this.opened = true;
        }

        return true;
    }

    /**
     * A missing file is reported and answered with false. Otherwise the version comes from the
     * shared instance, whichever instance this is called on, and any value under 3 asks for an
     * upgrade.
     */
    public boolean needsUpgrade() {
        boolean needUpgrade = false;
        XiangjieDatabase db;
        if (!this.isDatabaseExists()) {
            ErrorReporter.report("XiangjieDatabase is not Exist");
        } else {
            db = getInstance();
            int nCurrentVersion = db.getVersion();
            if (nCurrentVersion < REQUIRED_VERSION)
                needUpgrade = true;
        }
        return needUpgrade;
    }
}
