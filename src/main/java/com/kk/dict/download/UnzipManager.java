/*
 * Drives a chain of automatic dictionary downloads through static state. start resets that state
 * and, given storage and a network, registers a receiver for unzip-finished broadcasts. It then
 * starts an automatic download of the first of types 2 and 5 that is not downloading and is
 * missing or has an update. When the receiver hears a successful unzip of the type last started,
 * type 2 leads to another pass and type 5 ends the chain by setting unzipFinished. stop
 * unregisters the receiver.
 */
package com.kk.dict.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.NetworkUtil;

/**
 * 解压管理类
 *
 */
public class UnzipManager {

    /**
     * Saved by start and used by every later step, including the receiver and stop.
     */
    private static Context context;

    /**
     * Type of the last download this class started; finish broadcasts for any other type are
     * ignored.
     */
    private static int unzipType;

    private static UnzipResultReceiver receiver;

    /**
     * Once true, the receiver ignores every broadcast; it is set when storage or network is
     * missing, or after type 5 unzips.
     */
    private static boolean unzipFinished;

    public static void start(Context context) {
        // A receiver left from an earlier run is released first, and this run starts unfinished.
        stop();
        UnzipManager.context = context;
        unzipFinished = false;

        if (!SettingsProvider.isStorageAvailable(UnzipManager.context)) {
            unzipFinished = true;
            return;
        }

        checkAndUnzip();
    }

    public static void stop() {
        if (receiver != null) {
            // Unregisters from the stored context, the same one registerReceiver used.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static void checkAndUnzip() {
        if (!SettingsProvider.isStorageAvailable(context)) {
            unzipFinished = true;
            return;
        }

        // 有网络
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            unzipFinished = true;
            return;
        }

        // Registered before the download starts, so a finish broadcast cannot arrive before the
        // receiver exists; it stays registered even when startAutoDownload then starts nothing.
        registerReceiver();

        startAutoDownload(2);
    }

    private static void startAutoDownload(int ignoreDictType) {
        if (!SettingsProvider.isStorageAvailable(context)) {
            unzipFinished = true;
            return;
        }

        // 有网络
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            unzipFinished = true;
            return;
        }

        // Unlike the storage and network checks above, these early returns leave unzipFinished
        // false.
        if (!DictUtil.isAutoDownloadEnabled()) {
            return;
        }

        if (!DictUtil.shouldAutoDownload(ignoreDictType, context)) {
            return;
        }

        int[] dictTypes = {2, 5};
        for (int dictType : dictTypes) {
            // 不在下载队列
            if (!DictDownloader.isDownloading(dictType)) {
                // 服务器有无更新
                boolean hasUpdate = DictDownloader.hasUpdate(context, dictType);
                // 不存在，或者有更新
                if (!DictDownloader.dictFileExists(dictType) || hasUpdate) {
                    // Stored before starting so the receiver can match the broadcast; true is
                    // passed here, while the dialog listeners pass false.
                    unzipType = dictType;
                    DictDownloader.startDownload(context, unzipType, true);
                    // Only one download per call; the next type is reached through the receiver
                    // after this one unzips.
                    return;
                }
            }
        }
    }

    private static void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.dictsw.action.broadcast_unzip_finished");
        receiver = new UnzipResultReceiver();
        context.registerReceiver(receiver, filter);
    }

    private static class UnzipResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!unzipFinished) {
                // 网络可用
                if (!NetworkUtil.isWifiConnected(UnzipManager.context) &&
                        !NetworkUtil.isMobileConnected(UnzipManager.context)) {
                    unzipFinished = true;
                    return;
                }

                String action = intent.getAction();
                // An unzip whose result extra is false or missing is ignored, and the chain keeps
                // waiting.
                if (action.equals("com.kk.dict.dictsw.action.broadcast_unzip_finished") &&
                        intent.getBooleanExtra("param_unzip_result", false)) {
                    // A missing type extra reads as 0, which never matches a type this class
                    // starts, 2 or 5.
                    int unzipType = intent.getIntExtra("param_unzip_type", 0);
                    if (unzipType != UnzipManager.unzipType) {
                        return;
                    }
                    switch (unzipType) {
                        case 2:
                            // The loop still tries type 2 first, so it restarts only if it is
                            // still missing or has an update; otherwise type 5 is considered.
                            startAutoDownload(5);
                            break;
                        case 5:
                            unzipFinished = true;
                            break;
                        default:
                            ErrorReporter.reportUnknownType(unzipType);
                            break;
                    }
                }
            }
        }
    }
}
