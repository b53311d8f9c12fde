/*
 * Gives lazy, read-only access to xinhuazidian.db in the dict folder under AppPaths.dictswDir,
 * normally through the shared instance from getInstance. getVersion, getText and getEntry each
 * call openDatabase first, which opens the file once, caches its user version and keeps the handle
 * until close. A missing or unopenable file turns into a fallback: version 0, empty text or an
 * empty Entry. Row lookups go to XinhuaQuery and text building to XinhuaTextHelper, both given the
 * open handle.
 */
package com.kk.dict.xinhuazidian;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.common.AppPaths;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dispatch.CorruptionHandler;
import com.kk.dict.stat.Analytics;

import java.io.File;

public class XinhuaDatabase {
    /**
     * With a required version of 1, needsUpgrade is true only when the version reads as 0, which
     * is also what a failed open gives.
     */
    public static final int REQUIRED_VERSION = 1;
    public static final int DEFAULT_VERSION = 1;
    private static final String DB_NAME = "xinhuazidian.db";
    private static XinhuaDatabase instance = null;
    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    public XinhuaDatabase() {}

    /**
     * The dict folder is checked and created only while the shared instance is first built.
     */
    public static XinhuaDatabase getInstance() {
        if (instance == null) {
            instance = new XinhuaDatabase();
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

    /**
     * Clearing opened makes the next read reopen the file and read its version again.
     */
    public void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

        this.opened = false;
    }

    public int getVersion() {
        return this.openDatabase() ? this.version : 0;
    }

    public String getText(int id) {
        return !this.openDatabase() ? "" : XinhuaTextHelper.queryText(this.database, id);
    }

    public XinhuaQuery.Entry getEntry(int id, long flags) {
        return !this.openDatabase() ? new XinhuaQuery.Entry() : XinhuaQuery.queryById(
                this.database, id, flags);
    }

    /**
     * Returns true at once when already open. Otherwise it opens the file read-only and sets
     * opened only when a non-null handle comes back, so any failure leads to another try on the
     * next call.
     */
    private boolean openDatabase() {
        if (!this.opened) {
            String databaseFile = this.getDictDir() + this.getDbName();
            File file = new File(databaseFile);
            if (!file.exists()) {
                return false;
            } else {
                try {
                    // The error-handler overload of openDatabase exists only from API level 11, so
                    // older devices open the file without CorruptionHandler.
                    if (Build.VERSION.SDK_INT <= 10) {
                        this.database = SQLiteDatabase.openDatabase(databaseFile, null,
                                SQLiteDatabase.OPEN_READONLY);
                    } else {
                        this.database = SQLiteDatabase.openDatabase(databaseFile, null,
                                SQLiteDatabase.OPEN_READONLY, new CorruptionHandler());
                    }

                    this.version = this.database.getVersion();
                } catch (Exception e) {
                    StackTraceElement trace = new Throwable().getStackTrace()[0];
                    Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
                    // a handle opened before the failure is not kept
                    this.close();
                    return false;
                }

                if (this.database == null) {
                    return false;
                } else {
                    this.opened = true;
                    return true;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * A missing file is reported and yields false; an existing file is checked through the shared
     * instance's version, whichever instance this is called on.
     */
    public boolean needsUpgrade() {
        boolean needUpgrade = false;
        if (!this.isDatabaseExists()) {
            ErrorReporter.report("XinhuaDatabase is not Exist");
        } else {
            XinhuaDatabase db = getInstance();
            int nCurrentVersion = db.getVersion();
            if (nCurrentVersion < REQUIRED_VERSION) {
                needUpgrade = true;
            }
        }

        return needUpgrade;
    }
}
