/*
 * Starts the app under Tinker's DefaultApplicationLike, which is handed the real Application and
 * keeps it in mApplication for all setup. When the base context is attached, MultiDex is installed
 * and then Tinker. onCreate then fills the AppPaths globals, installs the crash handler,
 * initializes BlobDecoder, Bugly and Analytics, starts WorkService and registers RestartReceiver.
 * RestartReceiver handles a self-restart broadcast: it repoints AppPaths.dictswDir, closes the
 * dictionary database singletons and relaunches SplashActivity.
 */
package com.kk.dict;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.kk.dict.activity.SplashActivity;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.common.AppPaths;
import com.kk.dict.db.extra.ExtraDictDatabase;
import com.kk.dict.db.voice.VoiceDatabase;
import com.kk.dict.kangxi.KangxiDatabase;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.util.BuglyUtils;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.dispatch.BlobDecoder;
import com.kk.dict.service.WorkService;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.CrashHandler;
import com.kk.dict.xiangjie.XiangjieDatabase;
import com.kk.dict.xinhuazidian.XinhuaDatabase;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * Application initializing and set global config.
 */
public class DictApplication extends DefaultApplicationLike {

    /**
     * The real Application supplied by the Tinker loader. This class is not itself a Context, so
     * every Android call here goes through this field.
     */
    private Application mApplication;

    public DictApplication(Application application, int tinkerFlags,
                       boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                       long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);

        mApplication = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first so that AppPaths.context, dictswDir and the version fields are set before any
        // of the later initializers run.
        initGlobalConfig();

        // Exception handler
        ErrorReporter.init(mApplication);
        if (ErrorReporter.isEnabled()) {
            // Captures the default handler already in place and hands it to CrashHandler, so the
            // new handler is given the previous one. This step is skipped when ErrorReporter is
            // disabled.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(mApplication, handler));
        }

        BlobDecoder.init(mApplication);

        initBugly();

        Analytics.init(mApplication);

        // Work Service
        initService();

        // 移动离线包后，DownloadActivity 发广播让应用重新启动
        mApplication.registerReceiver(new RestartReceiver(),
                new IntentFilter("com.kk.dict.dictsw.action.broadcast_self_restart"));
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        // Must come before Beta.installTinker, and before any class that lives in a secondary dex
        // is loaded.
        MultiDex.install(base);

        /**
         * 我们需要在此方法里调用，加载补丁的入口
         */
        // Install tinker
        Beta.installTinker(this);
    }

    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        // Delegates to the real Application, so the callback is registered process-wide.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    // 设置全局变量
    private void initGlobalConfig() {
        AppPaths.context = mApplication;
        // Example: if getStorageDir returns /sdcard, dictswDir becomes /sdcard/kkdict_dictsw/,
        // with a trailing slash.
        AppPaths.dictswDir = SettingsProvider.getStorageDir(mApplication) + "/kkdict_dictsw/";

        // 获取版本信息
        PackageInfo pInfo = null;
        try {
            // Flags 0 requests only the basic PackageInfo, which is enough for versionName and
            // versionCode.
            pInfo = mApplication.getPackageManager().getPackageInfo(
                    mApplication.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppPaths.versionName = pInfo.versionName;
        AppPaths.versionCode = pInfo.versionCode;
    }

    private void initService() {
        // Explicit intent for WorkService. It is started from every onCreate, which means each
        // time the process starts.
        Intent intent = new Intent(mApplication, WorkService.class);
        mApplication.startService(intent);
    }

    private void initBugly() {

        try {
            // 获取渠道名称
            String channel = BuglyUtils.getChannel(mApplication);

            BuglyStrategy strategy = new BuglyStrategy();
            // The channel from BuglyUtils and the log-upload switch are set on the strategy before
            // Bugly.init reads it.
            strategy.setAppChannel(channel);
            strategy.setBuglyLogUpload(BuglyUtils.isLogUploadEnabled(mApplication));

            // Any exception from the channel lookup or from Bugly.init is caught and dropped, so
            // the rest of onCreate still runs.
            Bugly.init(mApplication, "YOUR_BUGLY_APP_ID", true, strategy);
        } catch(Exception e) {

        }
    }

    /**
     * 重新启动：数据根目录改到新的存储位置，关闭打开在旧目录上的字典库（下次使用时从新位置打开），
     * 再从启动页开始一个新任务。进程不退出。
     */
    private static class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Built from AppPaths.storageRoot rather than from SettingsProvider as at startup.
            // This lets the new location take effect while the process keeps running.
            AppPaths.dictswDir = AppPaths.storageRoot + "/kkdict_dictsw/";
            // Every database singleton listed here is closed. A further database opened under
            // dictswDir would need its own close call in this list.
            ShuowenDatabase.getInstance().close();
            XinhuaDatabase.getInstance().close();
            XiangjieDatabase.getInstance().close();
            KangxiDatabase.getInstance().close();
            MovieDatabase.getInstance().close();
            VoiceDatabase.getInstance().close();
            ExtraDictDatabase.getInstance().close();

            Intent splash = new Intent(context, SplashActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TASK
            // finishes the activities of the existing task, so SplashActivity becomes the only
            // one.
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(splash);
        }
    }
}
