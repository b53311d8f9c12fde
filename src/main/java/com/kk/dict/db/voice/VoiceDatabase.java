package com.kk.dict.db.voice;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.common.AppPaths;
import com.kk.dict.stat.Analytics;

import java.io.File;

/**
 * 语音包（下载类型 2）：数据根目录 dict/ 下的 voice.db，只读打开。
 * 表结构：voice(name TEXT PRIMARY KEY, data BLOB)，name 为读音名（如 "zhong1"），data 为该读音的音频文件内容。
 * 数据库的 user_version 为包的版本。
 */
public class VoiceDatabase {

    /**
     * 本程序支持的最低版本，低于它需要升级
     */
    public static final int REQUIRED_VERSION = 2;

    private static final String DB_FILE_NAME = "voice.db";

    private static VoiceDatabase instance;

    private boolean opened;
    private SQLiteDatabase db;
    private int version;

    public static VoiceDatabase getInstance() {
        if (instance == null) {
            instance = new VoiceDatabase();
        }
        return instance;
    }

    public String getDirectory() {
        return AppPaths.dictswDir + "dict/";
    }

    public String getFileName() {
        return DB_FILE_NAME;
    }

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
     * 已安装且版本低于 REQUIRED_VERSION 时需要升级
     */
    public boolean needsUpgrade() {
        return isInstalled() && getVersion() < REQUIRED_VERSION;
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
            String databasePath = getDirectory() + getFileName();
            if (!new File(databasePath).exists()) {
                return false;
            }
            try {
                db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
                version = db.getVersion();
            } catch (Exception e) {
                StackTraceElement stackElement = new Throwable().getStackTrace()[0];
                Analytics.reportError(stackElement.getFileName() + ":" + stackElement.getLineNumber(),
                        e.toString());
                return false;
            }
            opened = true;
        }
        return true;
    }
}
