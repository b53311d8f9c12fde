/*
 * Forwards page and event statistics to MobclickAgent, and adds error reporting that needs no
 * Context from the caller. init stores an application Context for reportError; until init runs,
 * errors are only written to the log.
 */
package com.kk.dict.stat;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计：包装 MobclickAgent
 */
public class Analytics {

    private static final String TAG = "Analytics";

    // 不带 Context 的错误上报用它
    private static Context sContext;

    public static void init(Context context) {
        // The application context is preferred, so the static reference does not pin an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 带一个参数的事件
     */
    public static void onEvent(Context context, String eventId, String key, String value) {
        // Each overload builds a fresh map. In the two-key overload, equal keys leave only value2.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 带两个参数的事件
     */
    public static void onEvent(Context context, String eventId, String key1, String value1,
            String key2, String value2) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key1, value1);
        map.put(key2, value2);
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 错误上报：where 是出错位置（文件名:行号），作为事件 error_report3 发出
     */
    public static void reportError(String where, String message) {
        // The error is always logged, even before init, so early errors are still recorded
        // locally.
        Log.e(TAG, where + " " + message);
        if (sContext != null) {
            // where and message are joined with a space into one parameter value, for example
            // "A.java:12 boom".
            onEvent(sContext, EventKeys.errorReport, EventKeys.errorReportKey, where + " " + message);
        }
    }
}
