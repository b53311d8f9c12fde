/*
 * Lists storage directories from getExternalFilesDirs, with one StorageInfo per non-null entry, in
 * the order the platform returns them.
 */
package com.kk.dict.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 列出已挂载的存储卷
 */
public class StoragePathManager {

    public static class StorageInfo {
        // 应用在该存储卷上的目录，与 SettingsProvider.getStorageDir 同一形式，末尾不带 "/"
        public String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    /**
     * 每个可用的存储卷一项；不可用的卷在 getExternalFilesDirs 里为 null
     */
    public static List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> storageList = new ArrayList<StorageInfo>();
        // The first entry of getExternalFilesDirs is the primary external storage; if every entry
        // is null, the list comes back empty.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                storageList.add(new StorageInfo(dir.getAbsolutePath()));
            }
        }
        return storageList;
    }
}
