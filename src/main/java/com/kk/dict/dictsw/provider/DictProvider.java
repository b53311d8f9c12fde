/*
 * Maps one package row, keyed by res_name, to and from PackageInfo through the column constants.
 * getPackageInfo reads the first matching row and returns a default-filled object when there is
 * none. insert and update write every field through toValues. setDownloadedBytes and setFlag each
 * change one column of an existing row. Every call gets the UserDatabase handle and runs on the
 * caller's thread.
 */
package com.kk.dict.dictsw.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 功能包记录：UserDatabase 的 package 表，每个包（resName）一行，
 * 保存服务器返回的包信息和本机的下载进度
 */
public class DictProvider {

    private static final String COLUMN_RES_NAME = "res_name";
    private static final String COLUMN_VERSION_CODE = "version_code";
    private static final String COLUMN_CURRENT_VERSION_CODE = "current_version_code";
    private static final String COLUMN_SUPPORT_VERSION = "support_version";
    private static final String COLUMN_SIZE = "size";
    private static final String COLUMN_USER_VERSION = "user_version";
    private static final String COLUMN_UPDATE_CONTENT = "update_content";
    private static final String COLUMN_MD5 = "md5";
    private static final String COLUMN_DOWNLOAD_URL = "download_url";
    private static final String COLUMN_DOWNLOADED_BYTES = "downloaded_bytes";
    private static final String COLUMN_DOWNLOADED = "downloaded";

    /**
     * 一个包的记录；没有记录时各字段为空串或 0
     */
    public static class PackageInfo {
        /**
         * A row whose text columns are NULL overwrites these empty defaults with null, because
         * Cursor.getString returns null for NULL.
         */
        public String id = "";
        public int versionCode;
        public int currentVersionCode;
        public int supportVersion;
        // 压缩包大小
        public int size;
        public String userVersion = "";
        public String updateContent = "";
        public String md5 = "";
        public String url = "";
        // 已下载的字节数
        public long progress;
        public boolean downloaded;
    }

    /**
     * 查询包信息，从不返回 null
     */
    public static PackageInfo getPackageInfo(Context context, String id) {
        PackageInfo info = new PackageInfo();
        SQLiteDatabase db = UserDatabase.getInstance(context).getReadableDatabase();
        // Selects all columns with a bound argument for res_name; if several rows share the id,
        // only the first is read.
        Cursor cursor = db.query(UserDatabase.TABLE_PACKAGE, null, COLUMN_RES_NAME + "=?",
                new String[] { id }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Columns are found by name, because with a null projection their order follows
                // the table definition.
                info.id = cursor.getString(cursor.getColumnIndex(COLUMN_RES_NAME));
                info.versionCode = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION_CODE));
                info.currentVersionCode = cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_VERSION_CODE));
                info.supportVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_SUPPORT_VERSION));
                info.size = cursor.getInt(cursor.getColumnIndex(COLUMN_SIZE));
                info.userVersion = cursor.getString(cursor.getColumnIndex(COLUMN_USER_VERSION));
                info.updateContent = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_CONTENT));
                info.md5 = cursor.getString(cursor.getColumnIndex(COLUMN_MD5));
                info.url = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_URL));
                info.progress = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOADED_BYTES));
                // Stored as 0 or 1; any non-zero value reads as true.
                info.downloaded = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADED)) != 0;
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    public static void insert(Context context, PackageInfo info) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // Writes every column from info, so fields left at their defaults are stored as empty
        // strings and zeros.
        db.insert(UserDatabase.TABLE_PACKAGE, null, toValues(info));
    }

    public static void update(Context context, String id, PackageInfo info) {
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        // The where clause uses the id argument while toValues writes info.id into res_name, so
        // when the two differ the row is renamed.
        db.update(UserDatabase.TABLE_PACKAGE, toValues(info), COLUMN_RES_NAME + "=?",
                new String[] { id });
    }

    /**
     * 记录已下载的字节数
     */
    public static void setDownloadedBytes(Context context, String id, int bytes) {
        // Only downloaded_bytes changes; when no row for id exists, update matches nothing and
        // nothing is written.
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOWNLOADED_BYTES, bytes);
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        db.update(UserDatabase.TABLE_PACKAGE, values, COLUMN_RES_NAME + "=?", new String[] { id });
    }

    /**
     * 记录包是否已下载并安装
     */
    public static void setFlag(Context context, String id, boolean downloaded) {
        ContentValues values = new ContentValues();
        // Written as 1 or 0 to match the != 0 test in getPackageInfo.
        values.put(COLUMN_DOWNLOADED, downloaded ? 1 : 0);
        SQLiteDatabase db = UserDatabase.getInstance(context).getWritableDatabase();
        db.update(UserDatabase.TABLE_PACKAGE, values, COLUMN_RES_NAME + "=?", new String[] { id });
    }

    private static ContentValues toValues(PackageInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_RES_NAME, info.id);
        values.put(COLUMN_VERSION_CODE, info.versionCode);
        values.put(COLUMN_CURRENT_VERSION_CODE, info.currentVersionCode);
        values.put(COLUMN_SUPPORT_VERSION, info.supportVersion);
        values.put(COLUMN_SIZE, info.size);
        values.put(COLUMN_USER_VERSION, info.userVersion);
        values.put(COLUMN_UPDATE_CONTENT, info.updateContent);
        values.put(COLUMN_MD5, info.md5);
        values.put(COLUMN_DOWNLOAD_URL, info.url);
        values.put(COLUMN_DOWNLOADED_BYTES, info.progress);
        values.put(COLUMN_DOWNLOADED, info.downloaded ? 1 : 0);
        return values;
    }
}
