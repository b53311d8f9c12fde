/*
 * Reads the display width in pixels and logs download and unzip progress, converting each raw step
 * through DownloadUtil for the given package type.
 */
package com.kk.dict.util;

import android.content.Context;
import android.util.Log;

/**
 * 详情页用到的界面小工具：屏幕宽度，以及下载、解压进度的记录（详情页上没有显示进度的控件，只记入日志）
 */
public class ViewUtil {

    private static final String TAG = "ViewUtil";

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 某类功能包的下载进度，step 为 0-100
     */
    public static void showDownloadProgress(int type, int step) {
        // The logged percent is whatever DownloadUtil.calcDownloadProgress returns for this type
        // and step, not step itself.
        Log.d(TAG, "download type " + type + ": " + DownloadUtil.calcDownloadProgress(type, step) + "%");
    }

    /**
     * 某类功能包的解压进度，step 为 0-100
     */
    public static void showUnzipProgress(int type, int step) {
        Log.d(TAG, "unzip type " + type + ": " + DownloadUtil.calcUnzipProgress(type, step) + "%");
    }
}
