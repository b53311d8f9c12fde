/*
 * Handles uncaught exceptions by logging the stack trace and reporting it to MobclickAgent with
 * the Application as context. It then passes the same thread and exception on to the handler it
 * replaced.
 */
package com.kk.dict.stat;

import android.app.Application;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 未捕获异常的处理：记日志并上报，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private Application mApplication;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public CrashHandler(Application application, Thread.UncaughtExceptionHandler previousHandler) {
        mApplication = application;
        mPreviousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        MobclickAgent.reportError(mApplication, Log.getStackTraceString(ex));
        // The previous handler is called last. If there is none, handling ends here after the
        // report.
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }
}
