/*
 * Logs unexpected branches as warnings tagged with the calling file and line, and never throws, so
 * callers carry on after reporting. init stores a context, and isEnabled reports only whether that
 * context is set. The report methods log the same way whether or not init was called.
 */
package com.kk.dict.util;

import android.content.Context;
import android.util.Log;

/**
 * 意外分支的报告：只写日志，从不抛出，调用方照常往下走
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private static Context sContext;

    public static void init(Context context) {
        // The application context is preferred so the static field does not hold a short-lived
        // Activity; the given context is kept only when that is null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * init 之后为 true，此时 DictApplication 装上 CrashHandler
     */
    public static boolean isEnabled() {
        return sContext != null;
    }

    public static void report() {
        Log.w(TAG, "unexpected branch at " + getCaller());
    }

    public static void report(String message) {
        Log.w(TAG, message + " at " + getCaller());
    }

    /**
     * 所有“意外的 int 值”（未知类型、未处理的消息或动作码）都报到这里
     */
    public static void reportUnknownType(int type) {
        Log.w(TAG, "unknown type " + type + " at " + getCaller());
    }

    /**
     * 调试开关：启动时是否清掉字典库重新复制，正式运行为 false
     */
    public static boolean shouldClearDatabase() {
        return false;
    }

    // 调用 report* 的位置（文件名:行号）
    private static String getCaller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 0 is getCaller itself and index 1 is the report method, so index 2 is the code
        // that called report; a shorter trace yields "?".
        if (trace.length > 2) {
            return trace[2].getFileName() + ":" + trace[2].getLineNumber();
        }
        return "?";
    }
}
