/*
 * Click handler that closes the confirm dialog and then runs the activity's PackageMoveTask. It
 * passes the source and target roots given at construction to that task.
 */
package com.kk.dict.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadStartTaskListener implements View.OnClickListener {

    final DownloadActivity activity;
    final ConfirmDialog dialog;

    final String sourceRoot;
    final String targetRoot;

    DownloadStartTaskListener(DownloadActivity activity, ConfirmDialog dialog, String sourceRoot,
                              String targetRoot) {
        this.activity = activity;
        this.dialog = dialog;

        this.sourceRoot = sourceRoot;
        this.targetRoot = targetRoot;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the task is created, so it is gone while the move runs.
        dialog.dismiss();
        // PackageMoveTask is an inner class of DownloadActivity, so it must be created through an
        // activity instance with this qualified new.
        DownloadActivity.PackageMoveTask task = activity.new PackageMoveTask(activity,
                sourceRoot, targetRoot);
        // Above API 10 the plain execute() runs tasks one at a time on a shared serial executor,
        // so the thread pool is chosen to avoid waiting behind other tasks; older versions keep
        // execute().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
