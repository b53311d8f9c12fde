/*
 * Groups small device helpers: the channel name from manifest meta-data, the upload switch for
 * logs, external storage state and free space, an interruptible sleep, and opening the store page.
 * Free space is measured at the directory from SettingsProvider, so it follows the user's chosen
 * storage location.
 */
package com.kk.dict.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.kk.dict.dictsw.provider.SettingsProvider;

import java.io.File;

/**
 * 崩溃上报的配置，以及存储、市场等小工具
 */
public class BuglyUtils {

    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    /**
     * 渠道名：清单里 application 的 meta-data UMENG_CHANNEL，没有时为空串
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get is used rather than getString, so a channel value the manifest parses as a
            // number is still returned as text.
            if (metaData != null && metaData.get(KEY_CHANNEL) != null) {
                return String.valueOf(metaData.get(KEY_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup of the app's own package failing falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 正式包（不可调试）才上传日志
     */
    public static boolean isLogUploadEnabled(Context context) {
        // Checks the DEBUGGABLE bit in the application flags; a debuggable build gives false.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * 外部存储已挂载可读写
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 休眠，被打断时直接返回
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // 被打断就不再等
        }
    }

    /**
     * 存储目录所在位置的可用字节数
     */
    public static long getAvailableSpace(Context context) {
        File dir = new File(SettingsProvider.getStorageDir(context));
        // getUsableSpace returns 0 when the path does not exist, so an unreachable storage
        // location reads as full.
        return dir.getUsableSpace();
    }

    /**
     * 在应用市场打开本应用的页面；没有市场应用时返回 false
     */
    public static boolean openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first avoids starting an intent that no app handles. The catch below still
        // covers a handler that disappears between this check and the start.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
