/*
 * Reads and writes the app's settings in one private SharedPreferences file, with one key per
 * setting, and each getter supplies its own default when its key is absent. Every setter writes
 * synchronously with commit, so a read right after a set sees the new value. getStorageDir
 * resolves the storage location from a stored path or from the device, and isStorageAvailable
 * checks that location together with the mount state from BuglyUtils.
 */
package com.kk.dict.dictsw.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.kk.dict.util.BuglyUtils;

import java.io.File;

/**
 * 全部设置项，存在 SharedPreferences 里，每项一个键
 */
public class SettingsProvider {

    /**
     * All keys below live in this one file; renaming the file or a key makes earlier saved values
     * unreachable, and the defaults come back.
     */
    private static final String PREFS_NAME = "dict_settings";

    private static final String KEY_STORAGE_PATH = "storage_path";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_SHOW_MODE = "show_mode";
    private static final String KEY_SAVE_HISTORY = "save_history";
    private static final String KEY_SHOW_NOTIFICATION = "show_notification";
    private static final String KEY_AUTO_DOWNLOAD = "auto_download";

    // 字号 1 小、2 中、3 大
    private static final int DEFAULT_FONT_SIZE = 2;
    // 1 只显示常用字，2 显示全部字
    private static final int DEFAULT_SHOW_MODE = 1;

    /**
     * Each call asks the Context for the file by name; this class holds no handle of its own.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 存储位置（不带结尾斜杠，调用方接 "/kkdict_dictsw/"）；
     * 没设过时是应用的外部文件目录，取不到时是外部存储根目录
     */
    public static String getStorageDir(Context context) {
        String path = getPrefs(context).getString(KEY_STORAGE_PATH, null);
        // The fallback applies only when no path is stored. A stored path is returned as it is,
        // even if that directory is gone, and isStorageAvailable then reports it as unusable.
        if (path == null) {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null when external storage is not ready, hence the
            // second fallback to the storage root.
            if (dir == null) {
                dir = Environment.getExternalStorageDirectory();
            }
            path = dir.getAbsolutePath();
        }
        return path;
    }

    public static void setStoragePath(Context context, String path) {
        // commit writes before returning, so getStorageDir sees the new path straight away.
        getPrefs(context).edit().putString(KEY_STORAGE_PATH, path).commit();
    }

    /**
     * 存储卡可用，且存储位置可写
     */
    public static boolean isStorageAvailable(Context context) {
        // The mount state is checked first, so an unmounted card yields false without touching the
        // path.
        if (!BuglyUtils.isSdCardAvailable()) {
            return false;
        }
        File dir = new File(getStorageDir(context));
        // Both conditions must hold: a writable plain file, or a directory that cannot be written,
        // gives false.
        return dir.isDirectory() && dir.canWrite();
    }

    public static int getFontSize(Context context) {
        return getPrefs(context).getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    /**
     * @return 字号有变化时为 true
     */
    public static boolean setFontSize(Context context, int size) {
        // The comparison uses the stored or default size, so setting 2 on a fresh install returns
        // false and writes nothing.
        if (getFontSize(context) == size) {
            return false;
        }
        getPrefs(context).edit().putInt(KEY_FONT_SIZE, size).commit();
        return true;
    }

    /**
     * 1 只显示常用字（默认），2 显示全部字
     */
    public static int getShowMode(Context context) {
        return getPrefs(context).getInt(KEY_SHOW_MODE, DEFAULT_SHOW_MODE);
    }

    public static void setShowMode(Context context, int mode) {
        getPrefs(context).edit().putInt(KEY_SHOW_MODE, mode).commit();
    }

    /**
     * 是否记录查询历史，默认记录
     */
    public static boolean isHistoryEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_SAVE_HISTORY, true);
    }

    public static void setSaveHistory(Context context, boolean save) {
        getPrefs(context).edit().putBoolean(KEY_SAVE_HISTORY, save).commit();
    }

    /**
     * 查询历史为空时，区分原因：true 表示正在记录、只是还没有查过字；
     * false 表示记录历史已关闭
     */
    public static boolean isEmpty(Context context) {
        // Gives the same answer as isHistoryEnabled, read from the same key with the same default
        // of true.
        return isHistoryEnabled(context);
    }

    public static boolean isShowNotification(Context context) {
        return getPrefs(context).getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(KEY_SHOW_NOTIFICATION, show).commit();
    }

    /**
     * Wi-Fi 下自动下载功能包，默认关闭
     */
    public static boolean isAutoDownload(Context context) {
        return getPrefs(context).getBoolean(KEY_AUTO_DOWNLOAD, false);
    }

    public static void setAutoDownload(Context context, boolean auto) {
        getPrefs(context).edit().putBoolean(KEY_AUTO_DOWNLOAD, auto).commit();
    }
}
