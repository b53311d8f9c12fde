/*
 * Wraps one downloaded SQLite file. The file is opened read-only on first need, and the handle,
 * the opened flag and the file's user_version are cached. getVersion and needsUpgrade trigger that
 * lazy open, and subclasses supply the file name and the minimum version. close clears the cache,
 * so the next call reopens the file from its current path. There is no locking around the cached
 * state.
 */
package com.kk.dict.db;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.common.AppPaths;
import com.kk.dict.stat.Analytics;

import java.io.File;

/**
 * 下载包里的一个数据库：数据根目录 dict/ 下的文件，只读打开。数据库的 user_version 为包的版本。
 */
public class PackageDatabase {

    private final String fileName;
    /**
     * 本程序支持的最低版本，低于它需要升级
     */
    private final int requiredVersion;

    /**
     * Protected so that only subclasses, such as the singleton packages, create instances.
     */
    protected PackageDatabase(String fileName, int requiredVersion) {
        this.fileName = fileName;
        this.requiredVersion = requiredVersion;
    }

    private boolean opened;
    private SQLiteDatabase db;
    private int version;

    public String getDirectory() {
        return AppPaths.dictswDir + "dict/";
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Checks only that the file exists, not that it can be opened.
     */
    public boolean isInstalled() {
        return new File(getDirectory() + getFileName()).exists();
    }

    /**
     * 文件不存在或打不开时返回 0
     */
    public int getVersion() {
        if (!open()) {
            return 0;
        }
        return version;
    }

    /**
     * 已安装且版本低于 requiredVersion 时需要升级
     */
    public boolean needsUpgrade() {
        // A missing file never needs upgrade, but an installed file that fails to open reports
        // version 0, e.g. with requiredVersion 2 it counts as needing upgrade.
        return isInstalled() && getVersion() < requiredVersion;
    }

    /**
     * 关闭后下次使用会重新打开，例如文件被替换之后
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
        opened = false;
    }

    private boolean open() {
        if (!opened) {
            // The path is rebuilt on each open, so a changed AppPaths.dictswDir takes effect after
            // close.
            String databasePath = getDirectory() + getFileName();
            if (!new File(databasePath).exists()) {
                // opened stays false, so a later call tries again once the file appears.
                return false;
            }
            try {
                db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
                version = db.getVersion();
            } catch (Exception e) {
                // Frame 0 of a fresh Throwable is this method, so the report carries this file and
                // line together with the exception text.
                StackTraceElement stackElement = new Throwable().getStackTrace()[0];
                Analytics.reportError(stackElement.getFileName() + ":" + stackElement.getLineNumber(),
                        e.toString());
                // a handle opened before the failure is not kept
                close();
                return false;
            }
            opened = true;
        }
        return true;
    }
}
