package com.kk.dict.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadStartTaskListener implements View.OnClickListener {

    final DownloadActivity activity;
    final ConfirmDialog dialog;

    final String resourceName;
    final String resourceVersion;

    DownloadStartTaskListener(DownloadActivity activity, ConfirmDialog dialog, String resourceName,
                              String resourceVersion) {
        this.activity = activity;
        this.dialog = dialog;

        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DownloadActivity.PackageMoveTask task = activity.new PackageMoveTask(activity,
                resourceName, resourceVersion);
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
