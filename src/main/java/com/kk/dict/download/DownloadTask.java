/*
 * Runs one dictionary download on its own thread and registers a per-type state in a static table.
 * It fetches the archive over HTTP, resuming with a Range request when the partial file matches
 * the recorded byte count, checks its MD5, extracts it to a temporary path and renames that over
 * the dictionary file. Each stage is announced by broadcast intents carrying the type plus the
 * upgrade and background flags from the registered state, so the task broadcasts nothing before it
 * registers or after it removes itself. isRunning, pauseDownload and moveToForeground reach the
 * same table under SYNC_LOCK, and a pause stops the read loop while keeping the partial archive
 * and byte count for a later resume.
 */
package com.kk.dict.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kk.dict.db.extra.ExtraDictDatabase;
import com.kk.dict.kangxi.KangxiDatabase;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.db.voice.VoiceDatabase;
import com.kk.dict.xiangjie.XiangjieDatabase;
import com.kk.dict.dictsw.provider.DictProvider;
import com.kk.dict.stat.Analytics;
import com.kk.dict.util.DictUtil;
import com.kk.dict.util.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadTask extends Thread {

    /**
     * A string literal, so the lock is the single interned String instance; every access to
     * RUNNING_TASKS except getRunningTypes and the broadcast lookups takes it.
     */
    private static final String SYNC_LOCK = "synchronized_name";

    /**
     * Maps a type to the state of the one task allowed to run for it; the entry exists from
     * registration in run until the final removal, and its presence is what isRunning reports.
     */
    private static Map<Integer, DownloadState> RUNNING_TASKS = Collections.synchronizedMap(new HashMap<Integer, DownloadState>());
    /**
     * 32 KiB, used both for network reads and for unzip copies.
     */
    private static final int BUFFER_SIZE = 32 * 1024;
    private static final int MAX_PERCENT = 100;
    /**
     * Outcome codes of requestDownload; RESULT_CANCELLED comes only from a pause and leaves run
     * without any finish broadcast.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_CANCELLED = 2;
    private static final int RESULT_FAILED = 3;

    private Context context;
    private String downloadDir;
    private String unzipPath;
    private String dictPath;
    private int downloadType;
    private DownloadState state;

    /**
     * Flags shared between the download thread and callers of the static methods: paused is set by
     * pauseDownload and polled by isPaused, background is cleared by moveToForeground, and upgrade
     * is fixed at construction. The broadcasts copy the current background and upgrade values into
     * each intent.
     */
    private class DownloadState {
        public boolean paused;
        public boolean background;
        public boolean upgrade;

        public DownloadState(boolean paused, boolean background, boolean upgrade) {
            this.paused = paused;
            this.background = background;
            this.upgrade = upgrade;
        }
    }

    /**
     * A new task always starts unpaused, and its state object is reachable by other threads only
     * once run registers it.
     */
    public DownloadTask(Context context, String downloadDir, String unzipPath, String dictPath, int downloadType, boolean upgrade, boolean background) {
        this.context = context;
        this.downloadDir = downloadDir;
        this.unzipPath = unzipPath;
        this.dictPath = dictPath;
        this.downloadType = downloadType;
        state = new DownloadState(false, background, upgrade);
    }

    @Override
    public void run() {
        // Thread.run with no Runnable target does nothing, so this call has no effect on the steps
        // below.
        super.run();

        // An early exit outside the lock, before the package update; the check under SYNC_LOCK
        // below is the one that decides.
        if (isRunning(downloadType)) {
            return;
        }

        PackageUpdater.updatePackage(context, downloadType);

        DictProvider.PackageInfo pi = DictProvider.getPackageInfo(context, DictUtil.getResName(downloadType));

        // Registration must come before broadcastStart. Every broadcast method sends nothing while
        // no entry exists. The check is made again under the lock, so of two tasks started together
        // only one registers and runs.
        synchronized (SYNC_LOCK) {
            if (isRunning(downloadType)) {
                return;
            }
            RUNNING_TASKS.put(downloadType, state);
        }
        broadcastStart();

        logDownloadStart(downloadType);

        // The mkdirs result is not checked; if the folder is still missing, opening the output
        // file in requestDownload throws and the download ends as RESULT_FAILED.
        File downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }

        // No package info: report the download as failed
        if(TextUtils.isEmpty(pi.id)) {
            // A failed finish is broadcast, and the method still falls through to the removal at
            // the end.
            broadcastFinished(false);
        } else {
            String url = pi.url;
            String fileName = fileNameOf(url);
            String filePath = downloadDir + fileName;

            File zipFile = new File(filePath);
            long zipFileSize = 0;

            if(zipFile.exists()) {
                zipFileSize = zipFile.length();
            }

            // Resume download on unexpected interruption
            int downloadResult = RESULT_FAILED;
            // With pi.progress as the recorded byte count: a 5000-byte file recorded as 5000 with
            // pi.size 5000 skips the network and goes to the MD5 check. The same file with pi.size
            // 9000 resumes with a Range request from byte 5000. Any other size, including an empty
            // or missing file, downloads from byte 0 and overwrites.
            if(zipFileSize > 0 && zipFileSize == pi.progress) {
                if(zipFileSize == pi.size) {
                    downloadResult = RESULT_SUCCESS;
                } else {
                    downloadResult = requestDownload(url, downloadType, filePath, zipFileSize);
                }
            } else {
                downloadResult = requestDownload(url, downloadType, filePath, 0);
            }

            // Compute md5 checksum
            if(downloadResult == RESULT_SUCCESS) {
                String md5;

                // The placeholder text stands in for a hash in the analytics event when the
                // archive is absent.
                if(zipFile.exists()) {
                    md5 = DictUtil.getFileMd5(filePath);
                } else {
                    md5 = "File Not Found";
                }

                // An empty hash or a case-insensitive mismatch deletes the archive, so the next
                // attempt sees no file and starts from byte 0 instead of resuming a bad file.
                if(TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(pi.md5)) {
                    zipFile.delete();
                    downloadResult = RESULT_FAILED;
                    Analytics.onEvent(context, "download_md5_calc_failed3", "download_md5_calc_failed_key", filePath + "(" + md5 + ")");
                }
            }

            switch (downloadResult) {
                case RESULT_SUCCESS:
                    // The download is reported finished before extraction starts, so listeners see
                    // a successful download followed by a separate unzip start, steps and result.
                    broadcastFinished(true);

                    broadcastUnzipStart();
                    boolean unzipResult = false;
                    // Every known type, 3 and 8 included, uses the flat extractor; an unknown type
                    // leaves unzipResult false and takes the failure path below.
                    switch (downloadType) {
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            unzipResult = unzipFlat(filePath, unzipPath);
                            break;
                        default:
                            ErrorReporter.reportUnknownType(downloadType);
                            break;
                    }

                    // The archive is deleted whether or not extraction worked, so after a failure
                    // the reset of the recorded bytes below matches the missing file.
                    zipFile.delete();
                    if (unzipResult) {
                        File tmpFile = new File(unzipPath);
                        File targetFile = new File(dictPath);

                        boolean deleted;
                        // The open database for the type is closed before its file is deleted and
                        // replaced; for types 3 and 8 unloadDict only reports the type as unknown.
                        if(targetFile.exists()) {
                            unloadDict(downloadType);
                            deleted = DictUtil.deleteFile(targetFile);
                            Analytics.onEvent(context, "local_package_delete", "local_package_delete_key", String.valueOf(deleted));
                        }

                        // The rename result becomes the unzip result, so a failed rename is
                        // broadcast and flagged like a failed extraction; the delete result above
                        // goes only into analytics.
                        unzipResult = tmpFile.renameTo(targetFile);
                        Analytics.onEvent(context, "local_package_rename", "local_package_rename_key", String.valueOf(unzipResult));
                    }
                    broadcastUnzipFinished(unzipResult);

                    // Success sets the package flag. Failure clears it and resets the recorded
                    // bytes to 0, which canResume and the next run read as nothing to resume.
                    if (unzipResult) {
                        DictProvider.setFlag(context, pi.id, true);
                        logDownloadFinish(downloadType);
                    } else {
                        DictProvider.setDownloadedBytes(context, pi.id, 0);
                        DictProvider.setFlag(context, pi.id, false);
                    }
                    break;
                case RESULT_CANCELLED:
                    // A pause ends here with no finish broadcast; pauseDownload already sent its
                    // own pause broadcast, and the partial archive and recorded bytes stay for a
                    // resume.
                    break;
                case RESULT_FAILED:
                    broadcastFinished(false);
                    break;
                default:
                    ErrorReporter.reportUnknownType(downloadResult);
                    break;
            }
        }

        // Download finished
        synchronized (SYNC_LOCK) {
            // Runs after every outcome handled above, so a later startDownload for this type can
            // register again.
            RUNNING_TASKS.remove(Integer.valueOf(downloadType));
        }
    }

    /** Determine if this download task is currently running */
    public static boolean isRunning(int downloadType) {
        // Only the presence of an entry decides; the paused flag is not consulted, so a paused
        // task counts as running until its thread removes the entry.
        boolean running = false;
        synchronized (SYNC_LOCK) {
            DownloadState task = RUNNING_TASKS.get(downloadType);
            if (task != null) {
                running = true;
            }
        }
        return running;
    }

    public static void pauseDownload(Context context, int downloadType) {
        // Stays false when no task is running, so the pause broadcast then reports a foreground
        // download.
        boolean background = false;
        synchronized (SYNC_LOCK) {
            DownloadState state = RUNNING_TASKS.get(downloadType);
            if (state != null) {
                state.paused = true;
                background = state.background;
            }
        }
        Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_download_pause");
        intent.putExtra("param_download_type", downloadType);
        intent.putExtra("param_download_background", background);
        context.sendBroadcast(intent);
    }

    public static void moveToForeground(int downloadType) {
        synchronized (SYNC_LOCK) {
            DownloadState state = RUNNING_TASKS.get(downloadType);
            if (state != null) {
                state.background = false;
            }
        }
    }

    /**
     * Returns RESULT_SUCCESS only when the bytes received reach the expected total exactly, and
     * RESULT_CANCELLED when a pause is seen mid-transfer. Otherwise it returns RESULT_FAILED: any
     * exception, a response other than 200 or 206, a missing Content-Length or a stream that ends
     * short.
     */
    private int requestDownload(String url, int downloadType, String filePath, long fromLocation) {
        int downloadResult = RESULT_FAILED;
        InputStream is = null;
        FileOutputStream fos = null;
        RandomAccessFile raf = null;

        try {
            URL fileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setRequestMethod("GET");

            // Resume download from break point
            if (fromLocation > 0) {
                // Asks only for the bytes after those already on disk; the 206 reply then gives a
                // Content-Length for the remaining part only, which is why the totals below add
                // fromLocation.
                conn.setRequestProperty("Range", "bytes=" + fromLocation + "-");
            }

            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            int responseCode = conn.getResponseCode();

            Analytics.onEvent(context, "download_package_request", "download_package_request_key", String.valueOf(responseCode));
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // A server that ignores the Range header answers 200 with the whole file, which is
                // then written from byte 0.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    fromLocation = 0;
                }
                is = conn.getInputStream();

                if (fromLocation == 0) {
                    // A fresh download truncates any existing file, while a resume writes through
                    // a RandomAccessFile positioned at fromLocation.
                    fos = new FileOutputStream(filePath);
                } else {
                    // openForAppend returns null on failure; the first write then throws and the
                    // catch below reports RESULT_FAILED.
                    raf = openForAppend(filePath, fromLocation);
                }

                byte[] buffer = new byte[BUFFER_SIZE];
                int readLen;
                long totalLen = fromLocation;
                int contentLen = conn.getContentLength();
                // A missing or non-positive length skips the loop entirely, and the result stays
                // RESULT_FAILED.
                if (contentLen > 0) {
                    downloadResult = RESULT_FAILED;
                    int percent = 0;
                    int newPercent;

                    while ((readLen = is.read(buffer)) != -1) {
                        // The pause check sits between read and write, so the buffer just read is
                        // dropped unwritten and the recorded byte count still equals the file
                        // length, which keeps the file resumable.
                        if (isPaused(downloadType)) {
                            downloadResult = RESULT_CANCELLED;
                            break;
                        }
                        if (fromLocation == 0) {
                            fos.write(buffer, 0, readLen);
                        } else {
                            raf.write(buffer, 0, readLen);
                        }
                        totalLen += readLen;
                        // The byte count is stored after every write, so a paused or interrupted
                        // download can later be matched against the file length by canResume and
                        // run.
                        DictProvider.setDownloadedBytes(context, DictUtil.getResName(downloadType), (int) totalLen);

                        // totalLen should equal contentLen + fromLocation
                        if (totalLen == contentLen + fromLocation) {
                            // Download success, download fully
                            downloadResult = RESULT_SUCCESS;
                        }
                        // Progress counts the part already on disk: with 500 bytes resumed and a
                        // Content-Length of 1000, reaching totalLen 750 gives 750 * 100 / 1500 =
                        // 50. A step is broadcast only when the whole percent rises, so there is
                        // at most one per percent value.
                        newPercent = (int) (totalLen * MAX_PERCENT / (contentLen + fromLocation));

                        if (newPercent > percent) {
                            broadcastStep(newPercent);
                            percent = newPercent;
                        }
                    }
                }

                if (fromLocation == 0) {
                    fos.flush();
                    fos.close();
                } else {
                    raf.close();
                }

                is.close();
            } else {
                // Download failed
                downloadResult = RESULT_FAILED;
            }
        } catch (Exception exception) {
            // Element 0 of a new Throwable's stack trace is this method's own frame, so the report
            // names this file and the line where the Throwable was created.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), exception.toString());

            Analytics.onEvent(context, "download_package_request", "download_package_request_key", "-1", "download_package_message", exception.toString());

            // Request failed
            downloadResult = RESULT_FAILED;
        } finally {
            // Releases whatever an exception left open before the explicit closes above were
            // reached.
            closeQuietly(is, fos, raf);
        }

        return downloadResult;
    }

    /**
     * Extracts every file entry to the single path unzipPath and deletes what an earlier entry
     * wrote there, so only the last file entry remains; directory entries are ignored. Progress
     * runs over the summed uncompressed size: 2 MiB copied of a 4 MiB total broadcasts 50. Any
     * exception, including division by a zero total while bytes are read, makes the result false.
     */
    private boolean unzipFlat(String zipFilePath, String unzipPath) {
        boolean result = false;
        int percent = 0;
        long totalLen = 0;
        long fullLen;
        ZipFile zipFile = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        try {
            zipFile = new ZipFile(zipFilePath);
            fullLen = totalUncompressedSize(zipFile);
            Enumeration<? extends ZipEntry> em = zipFile.entries();
            while (em.hasMoreElements()) {
                ZipEntry ze = em.nextElement();
                if (ze.isDirectory()) {
                    // Skip directories entirely
                    continue;
                } else {
                    File desti = new File(unzipPath);
                    if (desti.exists()) {
                        desti.delete();
                    }

                    bos = new BufferedOutputStream(new FileOutputStream(desti));
                    bis = new BufferedInputStream(zipFile.getInputStream(ze));

                    int readLen = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((readLen = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, readLen);
                        totalLen += readLen;

                        int newPercent = (int) (totalLen * MAX_PERCENT / fullLen);

                        if (newPercent > percent) {
                            broadcastUnzipStep(newPercent);
                            percent = newPercent;
                        }
                    }

                    bis.close();
                    bos.flush();
                    bos.close();
                }
            }
            zipFile.close();
            // Set only after every entry was copied without an exception.
            result = true;
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());

            result = false;
        } finally {
            closeQuietly(bis, bos, zipFile);
        }

        return result;
    }

    /**
     * Like unzipFlat, but treats unzipPath as a folder. A directory entry creates that folder
     * itself, not a subfolder, and each file goes to unzipPath plus the last segment of its entry
     * name, so same-named files from different folders overwrite each other.
     */
    private boolean unzipWithDirs(String zipFilePath, String unzipPath) {
        boolean result = false;
        int percent = 0;
        long totalLen = 0;
        long fullLen;
        ZipFile zipFile = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        try {
            zipFile = new ZipFile(zipFilePath);
            fullLen = totalUncompressedSize(zipFile);
            Enumeration<? extends ZipEntry> em = zipFile.entries();
            while (em.hasMoreElements()) {
                ZipEntry ze = em.nextElement();
                if (ze.isDirectory()) {
                    // Create the directory
                    File desti = new File(unzipPath);
                    desti.mkdirs();
                } else {
                    File desti = new File(unzipPath + "/" + fileNameOf(ze.getName()));
                    if (desti.exists()) {
                        desti.delete();
                    }

                    bos = new BufferedOutputStream(new FileOutputStream(desti));
                    bis = new BufferedInputStream(zipFile.getInputStream(ze));

                    int readLen = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((readLen = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, readLen);
                        totalLen += readLen;
                        int newPercent = (int) (totalLen * MAX_PERCENT / fullLen);

                        if (newPercent > percent) {
                            broadcastUnzipStep(newPercent);
                            percent = newPercent;
                        }
                    }

                    bis.close();
                    bos.flush();
                    bos.close();
                }
            }
            zipFile.close();
            result = true;
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());

            result = false;
        } finally {
            closeQuietly(bis, bos, zipFile);
        }

        return result;
    }

    /**
     * Closes what an interrupted transfer or unzip left open. Null and already closed streams are
     * skipped.
     */
    private static void closeQuietly(Closeable... streams) {
        // Each IOException is swallowed so one failed close does not stop the remaining streams
        // from being closed.
        for (Closeable stream : streams) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing more can be released
                }
            }
        }
    }

    private boolean isPaused(int downloadType) {
        // A missing entry reads as not paused.
        boolean paused = false;
        synchronized (SYNC_LOCK) {
            DownloadState state = RUNNING_TASKS.get(downloadType);
            if (state != null) {
                paused = state.paused;
            }
        }

        return paused;
    }

    private String fileNameOf(String filePath) {
        // A string with no slash is returned whole, since lastIndexOf gives -1 and the substring
        // then starts at 0.
        int idx = filePath.lastIndexOf("/");
        return filePath.substring(idx + 1, filePath.length());
    }

    private RandomAccessFile openForAppend(String filePath, long fromLocation) {
        RandomAccessFile raf = null;

        try {
            File file = new File(filePath);
            // Mode "rw" opens the partial file without truncating it, and seek places the write
            // position at fromLocation so new bytes follow those already there.
            raf = new RandomAccessFile(file, "rw");
            raf.seek(fromLocation);
        } catch (FileNotFoundException ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
            raf = null;
        } catch (IOException ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
            raf = null;
        }

        return raf;
    }

    /** Sum of the uncompressed sizes of all file entries, used for progress */
    private long totalUncompressedSize(ZipFile zipFile) {
        long fullLen = 0;
        Enumeration<? extends ZipEntry> em = zipFile.entries();
        while (em.hasMoreElements()) {
            ZipEntry ze = em.nextElement();
            if (ze.isDirectory()) {
                continue;
            }
            // ZipEntry.getSize returns -1 for an entry whose size is unknown, and that value is
            // added to the sum as is.
            fullLen += ze.getSize();
        }
        return fullLen;
    }

    /**
     * Closes the type's open database before run replaces its file; types without a case here,
     * such as 3 and 8, are only reported as unknown.
     */
    private void unloadDict(int downloadType) {
        switch (downloadType) {
            case 1:
                XiangjieDatabase.getInstance().close();
                break;
            case 2:
                VoiceDatabase.getInstance().close();
                break;
            case 5:
                MovieDatabase.getInstance().close();
                break;
            case 6:
                ShuowenDatabase.getInstance().close();
                break;
            case 7:
                KangxiDatabase.getInstance().close();
                break;
            case 9:
                ExtraDictDatabase.getInstance().close();
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }
    }

    /**
     * Each broadcast looks up the registered state instead of using the field, so it sends nothing
     * while no entry exists for the type. Download intents use param_download_ extras, unzip
     * intents param_unzip_ extras.
     */
    private void broadcastStart() {
        DownloadState state = RUNNING_TASKS.get(downloadType);
        if(state != null) {
            Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_download_start");
            intent.putExtra("param_download_type", downloadType);
            intent.putExtra("param_download_upgrade", state.upgrade);
            intent.putExtra("param_download_background", state.background);
            context.sendBroadcast(intent);
        }
    }

    private void broadcastStep(int step) {
        DownloadState state = RUNNING_TASKS.get(downloadType);
        if(state != null) {
            Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_download_step");
            intent.putExtra("param_download_type", downloadType);
            intent.putExtra("param_download_step", step);
            intent.putExtra("param_download_upgrade", state.upgrade);
            intent.putExtra("param_download_background", state.background);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sent true after the MD5 check passes and before extraction. It is sent false for a failed or
     * short request, a bad hash or missing package info.
     */
    private void broadcastFinished(boolean result) {
        DownloadState state = RUNNING_TASKS.get(downloadType);
        if(state != null) {
            Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_download_finished");
            intent.putExtra("param_download_type", downloadType);
            intent.putExtra("param_download_result", result);
            intent.putExtra("param_download_upgrade", state.upgrade);
            intent.putExtra("param_download_background", state.background);
            context.sendBroadcast(intent);
        }
    }

    private void broadcastUnzipStart() {
        DownloadState state = RUNNING_TASKS.get(downloadType);
        if(state != null) {
            Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_unzip_start");
            intent.putExtra("param_unzip_type", downloadType);
            intent.putExtra("param_unzip_upgrade", state.upgrade);
            intent.putExtra("param_unzip_background", state.background);
            context.sendBroadcast(intent);
        }
    }

    private void broadcastUnzipStep(int step) {
        DownloadState state = RUNNING_TASKS.get(downloadType);
        if(state != null) {
            Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_unzip_step");
            intent.putExtra("param_unzip_type", downloadType);
            intent.putExtra("param_unzip_step", step);
            intent.putExtra("param_unzip_upgrade", state.upgrade);
            intent.putExtra("param_unzip_background", state.background);
            context.sendBroadcast(intent);
        }
    }

    private void broadcastUnzipFinished(boolean result) {
        DownloadState state = RUNNING_TASKS.get(downloadType);
        if(state != null) {
            Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_unzip_finished");
            intent.putExtra("param_unzip_type", downloadType);
            intent.putExtra("param_unzip_result", result);
            intent.putExtra("param_unzip_upgrade", state.upgrade);
            intent.putExtra("param_unzip_background", state.background);
            context.sendBroadcast(intent);
        }
    }

    private void logDownloadStart(int downloadType) {
        // Type 9 is accepted without sending an event, while an unknown type is reported instead.
        switch (downloadType) {
            case 1:
                Analytics.onEvent(this.context, "download_xiangjie_start");
                break;
            case 2:
                Analytics.onEvent(this.context, "download_voice_start");
                break;
            case 3:
                Analytics.onEvent(this.context, "download_ciyu_start");
                break;
            case 5:
                Analytics.onEvent(this.context, "download_movie_start");
                break;
            case 6:
                Analytics.onEvent(this.context, "download_shuowen_start");
                break;
            case 7:
                Analytics.onEvent(this.context, "download_kangxi_start");
                break;
            case 8:
                Analytics.onEvent(this.context, "download_ciyu_full_start");
                break;
            case 9:
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }
    }

    private void logDownloadFinish(int downloadType) {
        // Called only after a successful rename, with the same type cases as logDownloadStart.
        switch (downloadType) {
            case 1:
                Analytics.onEvent(this.context, "download_xiangjie_finish");
                break;
            case 2:
                Analytics.onEvent(this.context, "download_voice_finish");
                break;
            case 3:
                Analytics.onEvent(this.context, "download_ciyu_finish");
                break;
            case 5:
                Analytics.onEvent(this.context, "download_movie_finish");
                break;
            case 6:
                Analytics.onEvent(this.context, "download_shuowen_finish");
                break;
            case 7:
                Analytics.onEvent(this.context, "download_kangxi_finish");
                break;
            case 8:
                Analytics.onEvent(this.context, "download_ciyu_full_finish");
                break;
            case 9:
                break;
            default:
                ErrorReporter.reportUnknownType(downloadType);
                break;
        }
    }

    /** Fetch all running download task types */
    public static List<Integer> getRunningTypes() {
        List<Integer> runningTypes = new ArrayList<>();
        // Iterating a synchronizedMap's key set requires holding the map's own lock, which is this
        // object and not SYNC_LOCK; the keys are copied so the caller gets a snapshot.
        synchronized (RUNNING_TASKS) {
            for (Integer runningType : RUNNING_TASKS.keySet()) {
                runningTypes.add(runningType);
            }
        }
        return runningTypes;
    }
}
