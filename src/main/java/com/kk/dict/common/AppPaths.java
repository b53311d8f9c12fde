/*
 * Plain static fields with no synchronization; reads made before they are assigned see null or 0,
 * e.g. PackageDatabase would build "nulldict/".
 */
package com.kk.dict.common;

import android.content.Context;

/**
 * 全局路径和版本，DictApplication 启动时填写
 */
public class AppPaths {
    public static Context context;

    /**
     * 数据根目录 "<存储目录>/kkdict_dictsw/"（带结尾的斜杠），字典库在其下的 dict/
     */
    public static String dictswDir;

    public static String versionName;
    public static int versionCode;

    /**
     * 存储位置（不带 kkdict_dictsw），移动离线包后记下新位置
     */
    public static String storageRoot;
}
