/*
 * Starts the system package installer for an apk file on disk and returns whether the install
 * screen could be opened.
 */
package com.kk.dict.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 调起系统安装界面安装 apk 文件。
 */
public class ApkInstaller {
    private static final String TAG = "ApkInstaller";

    /**
     * @return 安装界面已调起时为 true；文件不存在或系统拒绝时为 false
     */
    public static boolean install(Context context, String apkPath) {
        File file = new File(apkPath);
        // A missing file returns false before any intent is built.
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context, such as a service or the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // API 24 起系统拒绝把 file:// 地址交给别的应用（FileUriExposedException），这里返回 false。
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "install failed: " + e);
            return false;
        }
    }
}
