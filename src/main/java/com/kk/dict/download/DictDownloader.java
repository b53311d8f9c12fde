/*
 * Maps each dictionary type number to its file under AppPaths.dictswDir + "dict/" and fronts the
 * download and delete threads for it. startDownload builds the final path and a ".tmp" sibling and
 * asks hasUpdate whether this is an upgrade. It hands these to a DownloadTask thread that
 * downloads into the "download/" folder. isDownloading, pauseDownload, moveToForeground and
 * getRunningTypes read or change that task's shared running table. dictFileExists gates
 * startDelete, which hands the path to a DeleteThread tracked by that path, and canResume compares
 * the partial archive on disk with the byte count DictProvider recorded.
 */
package com.kk.dict.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.db.extra.ExtraDictDatabase;
import com.kk.dict.kangxi.KangxiDatabase;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.db.voice.VoiceDatabase;
import com.kk.dict.xiangjie.XiangjieDatabase;
import com.kk.dict.dictsw.provider.DictProvider;
import com.kk.dict.common.AppPaths;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.MovieCache;

import java.io.File;
import java.util.List;

/**
 * Dictionary download manager. Provides interfaces for downloading,
 * verifying, and checking dictionary resources.
 */
public class DictDownloader {

    /**
     * Appended to the final path to name the file the archive is extracted into. DownloadTask
     * renames that file over the final path only after extraction succeeds, so a half-written file
     * never sits at the path the databases read.
     */
    private static final String TMP_SUFFIX = ".tmp";

    /**
     * Start downloading a dictionary resource
     * @param context application context
     * @param downloadType dictionary type constant
     * @param background whether the download runs in the background
     */
    public static void startDownload(Context context, int downloadType, boolean background) {

        // Do not download if already in progress for the same type
        if(isDownloading(downloadType)) {
            return;
        }

        // Both paths stay empty for a type outside 1, 2, 5, 6, 7 and 9; the default branch only
        // reports the type, and the task below is still built and started.
        String unzipPath = "";
        String dictPath = "";

        switch (downloadType) {
            case 1:
                // Type 1 takes its name from getDbName while every other type uses getFileName;
                // the same split recurs in every path switch in this class.
                dictPath = AppPaths.dictswDir + "dict/" + XiangjieDatabase.getInstance().getDbName();
                unzipPath = dictPath + TMP_SUFFIX;
                break;
            case 2:
                dictPath = AppPaths.dictswDir + "dict/" + VoiceDatabase.getInstance().getFileName();
                unzipPath = dictPath + TMP_SUFFIX;
                break;
            case 5:
                dictPath = AppPaths.dictswDir + "dict/" + MovieDatabase.getInstance().getFileName();
                unzipPath = dictPath + TMP_SUFFIX;
                break;
            case 6:
                dictPath = AppPaths.dictswDir + "dict/" + ShuowenDatabase.getInstance().getFileName();
                unzipPath = dictPath + TMP_SUFFIX;
                break;
            case 7:
                dictPath = AppPaths.dictswDir + "dict/" + KangxiDatabase.getInstance().getFileName();
                unzipPath = dictPath + TMP_SUFFIX;

                break;
            case 9:
                dictPath = AppPaths.dictswDir + "dict/" + ExtraDictDatabase.getInstance().getFileName();
                unzipPath = dictPath + TMP_SUFFIX;
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }

        // The archive lands in this folder, the same one canResume inspects, under the last
        // segment of the package URL.
        String downloadDir = AppPaths.dictswDir + "download/";
        // hasUpdate is evaluated now, so the upgrade flag carried in every broadcast of the task
        // reflects the package info at the moment of this call. The isDownloading check above is
        // repeated inside the task under its lock, so two racing calls still end with one running
        // download.
        DownloadTask task = new DownloadTask(context, downloadDir, unzipPath, dictPath, downloadType, hasUpdate(context, downloadType), background);
        task.start();
    }

    /**
     * Check if currently downloading
     * @param downloadType dictionary type constant
     * @return true if download is in progress for this type
     */
    public static boolean isDownloading(int downloadType) {
        // True from the moment the task registers itself in its run method until it removes itself
        // at the end, so it is still false for a started task whose thread has not reached
        // registration.
        return DownloadTask.isRunning(downloadType);
    }

    /**
     * Check if dictionary file exists on disk
     */
    public static boolean dictFileExists(int downloadType) {
        String dictPath = "";
        // Stays false for a type outside the listed cases.
        boolean exists = false;

        switch (downloadType) {
            case 1:
                dictPath = AppPaths.dictswDir + "dict/" + XiangjieDatabase.getInstance().getDbName();
                // file is declared in this first case and reused by the later cases, which share
                // the switch's scope.
                File file = new File(dictPath);
                exists = file.exists();
                break;
            case 2:
                dictPath = AppPaths.dictswDir + "dict/" + VoiceDatabase.getInstance().getFileName();
                file = new File(dictPath);
                exists = file.exists();
                break;
            case 5:
                dictPath = AppPaths.dictswDir + "dict/" + MovieDatabase.getInstance().getFileName();
                file = new File(dictPath);
                // Type 5 counts as present when MovieCache reports it available, even if
                // no file exists on disk.
                exists = file.exists() ? true : MovieCache.getInstance().isAvailable();
                break;
            case 6:
                dictPath = AppPaths.dictswDir + "dict/" + ShuowenDatabase.getInstance().getFileName();
                file = new File(dictPath);
                exists = file.exists();
                break;
            case 7:
                dictPath = AppPaths.dictswDir + "dict/" + KangxiDatabase.getInstance().getFileName();
                file = new File(dictPath);
                exists = file.exists();
                break;
            case 9:
                dictPath = AppPaths.dictswDir + "dict/" + ExtraDictDatabase.getInstance().getFileName();
                file = new File(dictPath);
                exists = file.exists();
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }

        return exists;
    }

    /**
     * Check if an update is available for the given type
     */
    public static boolean hasUpdate(Context context, int downloadType) {
        String id = DictUtil.getResName(downloadType);
        int versionCode = DictUtil.getVersionCode(downloadType);
        boolean hasUpdate = false;
        // A version code of 0 from DictUtil means no update is reported, whatever the package info
        // says. Otherwise an update exists only when the package version is strictly higher:
        // installed 3 with package 4 gives true, 4 with 4 gives false.
        if(versionCode != 0) {
            DictProvider.PackageInfo pi = DictProvider.getPackageInfo(context, id);
            if(pi.versionCode > versionCode) {
                hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    /**
     * Reports the state flag of the dictionary for the given type
     */
    public static boolean needsUpgrade(Context context, int downloadType) {
        // Returns false for unknown types. Database types report needsUpgrade() or needsInit();
        // type 5 reads the movie database's needsInit().
        boolean needsUpgrade = false;
        switch (downloadType) {
            case 1:
                needsUpgrade = XiangjieDatabase.getInstance().needsUpgrade();
                break;
            case 2:
                needsUpgrade = VoiceDatabase.getInstance().needsUpgrade();
                break;
            case 5:
                needsUpgrade = MovieDatabase.getInstance().needsInit();
                break;
            case 6:
                needsUpgrade = ShuowenDatabase.getInstance().needsInit();
                break;
            case 7:
                needsUpgrade = KangxiDatabase.getInstance().needsInit();
                break;
            case 9:
                needsUpgrade = ExtraDictDatabase.getInstance().needsUpgrade();
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }
        return needsUpgrade;
    }

    /**
     * Starts deleting an existing dictionary file unless a delete of it is already running
     */
    public static void startDelete(Context context, int downloadType) {
        // Does nothing when the dictionary file is absent. Type 5 can pass this check without a
        // file, through MovieCache.
        if(dictFileExists(downloadType)) {
            // The path is rebuilt with the same rule as dictFileExists, because DeleteThread
            // tracks running deletes by this path string rather than by type.
            String dictPath = "";

            switch (downloadType) {
                case 1:
                    dictPath = AppPaths.dictswDir + "dict/" + XiangjieDatabase.getInstance().getDbName();
                    break;
                case 2:
                    dictPath = AppPaths.dictswDir + "dict/" + VoiceDatabase.getInstance().getFileName();
                    break;
                case 5:
                    dictPath = AppPaths.dictswDir + "dict/" + MovieDatabase.getInstance().getFileName();
                    break;
                case 6:
                    dictPath = AppPaths.dictswDir + "dict/" + ShuowenDatabase.getInstance().getFileName();
                    break;
                case 7:
                    dictPath = AppPaths.dictswDir + "dict/" + KangxiDatabase.getInstance().getFileName();
                    break;
                case 9:
                    dictPath = AppPaths.dictswDir + "dict/" + ExtraDictDatabase.getInstance().getFileName();
                    break;
                default:
                    ErrorReporter.reportUnknownType(downloadType);
                    break;
            }

            // A second call while the same path is still being deleted starts nothing.
            if(!DeleteThread.isDeleting(dictPath)) {
                DeleteThread deleteThread = new DeleteThread(context, dictPath, downloadType);
                deleteThread.start();
            }
        }
    }

    /**
     * Check if a delete of the dictionary file of this type is running
     */
    public static boolean isDeleting(int downloadType) {
        // Builds the same path as startDelete so the lookup in DeleteThread matches the key a
        // running delete was started with.
        String dictPath = "";

        switch (downloadType) {
            case 1:
                dictPath = AppPaths.dictswDir + "dict/" + XiangjieDatabase.getInstance().getDbName();
                break;
            case 2:
                dictPath = AppPaths.dictswDir + "dict/" + VoiceDatabase.getInstance().getFileName();
                break;
            case 5:
                dictPath = AppPaths.dictswDir + "dict/" + MovieDatabase.getInstance().getFileName();
                break;
            case 6:
                dictPath = AppPaths.dictswDir + "dict/" + ShuowenDatabase.getInstance().getFileName();
                break;
            case 7:
                dictPath = AppPaths.dictswDir + "dict/" + KangxiDatabase.getInstance().getFileName();
                break;
            case 9:
                dictPath = AppPaths.dictswDir + "dict/" + ExtraDictDatabase.getInstance().getFileName();
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }

        return DeleteThread.isDeleting(dictPath);
    }


    /**
     * Check if the archive on disk holds the recorded downloaded bytes, so the download can resume
     */
    public static boolean canResume(Context context, int downloadType) {
        String id = DictUtil.getResName(downloadType);

        DictProvider.PackageInfo pi = DictProvider.getPackageInfo(context, id);
        // Without a package id there is no recorded download to resume, so the file check is
        // skipped.
        if(TextUtils.isEmpty(pi.id)) {
            return false;
        }

        String url = pi.url;
        String downloadPath = "";
        String filePath = "";

        downloadPath = AppPaths.dictswDir + "download/";
        // Every listed type, including 3 and 8 which the other switches here do not list, names
        // the archive the same way as DownloadTask.fileNameOf: the text after the last slash of
        // the URL, so a URL ending in "/files/kangxi.zip" maps to downloadPath + "kangxi.zip".
        switch (downloadType) {
            case 1:
                int idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            case 2:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            case 3:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            case 5:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            case 6:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            case 7:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());

                break;
            case 8:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            case 9:
                idx = url.lastIndexOf("/");
                filePath = downloadPath + url.substring(idx + 1, url.length());
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;

        }

        // Resumable only when the file size equals pi.progress exactly: 40960 bytes on disk with
        // 40960 recorded gives true. A missing file or any mismatch gives false, and DownloadTask
        // then restarts from byte 0.
        File file = new File(filePath);
        boolean flag = false;
        if (file.exists()) {
            long filesize = file.length();
            flag = (filesize == pi.progress);
        }
        return flag;
    }

    /**
     * Mark a running download as no longer in the background
     */
    public static void moveToForeground(int downloadType) {
        // Clears the background flag of the running task for this type, so its later broadcasts
        // report foreground; with no running task it does nothing.
        DownloadTask.moveToForeground(downloadType);
    }

    /**
     * Pause a running download
     */
    public static void pauseDownload(Context context, int downloadType) {
        // Sets the pause flag that the task's read loop checks, and sends a pause broadcast even
        // when no task of this type is running.
        DownloadTask.pauseDownload(context, downloadType);
    }

    /**
     * Get all currently running download types
     */
    public static List<Integer> getRunningTypes() {
        // The returned list is a copy of the running table's keys, so later starts and finishes do
        // not change it.
        return DownloadTask.getRunningTypes();
    }
}
