/*
 * Maps download and unzip progress onto one 0 to 100 bar and provides size and copy helpers for
 * package file trees. Download steps fill the first 90 points and unzip steps the last 10, so
 * reporting download steps and then unzip steps moves the bar steadily forward. getDirSize and
 * copyDir walk directories recursively.
 */
package com.kk.dict.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能包下载用到的进度换算和目录操作
 */
public class DownloadUtil {

    /**
     * 一条进度条覆盖下载和解压：下载占 0..DOWNLOAD_PERCENT，解压占其余部分
     */
    private static final int DOWNLOAD_PERCENT = 90;

    /**
     * 下载进度 step（0-100）换算成总进度
     */
    public static int calcDownloadProgress(int type, int step) {
        // Integer division: step 50 gives 45 and step 100 gives 90.
        return step * DOWNLOAD_PERCENT / 100;
    }

    /**
     * 解压进度 step（0-100）换算成总进度，解压完成即 100
     */
    public static int calcUnzipProgress(int type, int step) {
        // Step 0 gives 90, step 50 gives 95 and step 100 gives 100. Multiplying before dividing
        // keeps small steps from rounding to 0 too early.
        return DOWNLOAD_PERCENT + step * (100 - DOWNLOAD_PERCENT) / 100;
    }

    /**
     * 目录（或文件）的总字节数
     */
    public static long getDirSize(File file) {
        long size = 0;
        // A missing path is neither a directory nor an existing file, so it sizes to 0. A
        // directory whose listFiles returns null also counts as 0.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getDirSize(child);
                }
            }
        } else if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 路径所在存储的可用字节数
     */
    public static long getFreeSpace(String path) {
        // Gives 0 when the path does not name an existing location.
        return new File(path).getUsableSpace();
    }

    /**
     * 复制目录，两个路径都以 "/" 结尾
     */
    public static boolean copyDir(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        // Missing target directories are created together with their parents. An existing target
        // is reused, and files in it with the same names are overwritten.
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        File[] children = source.listFiles();
        // null means the source is missing, is not a directory, or cannot be listed. An empty
        // directory gives an empty array and the copy succeeds.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            boolean result;
            if (child.isDirectory()) {
                // The trailing "/" is appended so that the targetPath + name concatenation one
                // level down still forms a valid path.
                result = copyDir(child.getPath() + "/", targetPath + child.getName() + "/");
            } else {
                result = copyFile(child, new File(target, child.getName()));
            }
            // Copying stops at the first failure, and files already copied are left in place.
            if (!result) {
                return false;
            }
        }
        return true;
    }

    private static boolean copyFile(File source, File target) {
        // try-with-resources closes both streams even when a read or write fails.
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[32 * 1024];
            int readLen;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
