/*
 * Ties package update checks to the service's lifetime: creating the service starts
 * PackageUpdater, and destroying it cancels the updater. onBind returns null, so the service runs
 * only as a started service.
 */
package com.kk.dict.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kk.dict.download.PackageUpdater;

/**
 * 后台服务：由 DictApplication 启动，存活期间检查功能包更新并按设置自动下载
 */
public class WorkService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        PackageUpdater.startUpdate(this);
    }

    @Override
    public void onDestroy() {
        // The cancel comes before super.onDestroy, so update work stops while the service is still
        // alive.
        PackageUpdater.cancelUpdate();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
