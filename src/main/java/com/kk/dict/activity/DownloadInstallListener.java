/*
 * Click handler that starts a non-automatic download of the given dictionary type, if none is
 * running and DictUtil allows one, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DictDownloader;
import com.kk.dict.util.DictUtil;
import com.kk.dict.view.ConfirmDialog;

class DownloadInstallListener implements View.OnClickListener {

    final DownloadActivity activity;
    final int dictType;
    final ConfirmDialog dialog;

    DownloadInstallListener(DownloadActivity activity, int dictType, ConfirmDialog dialog) {
        this.activity = activity;
        this.dictType = dictType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!DictDownloader.isDownloading(dictType) && DictUtil.canDownload(activity, dictType)) {
            DictDownloader.startDownload(activity, dictType, false);
            // The activity is switched to the downloading state only when this click actually
            // started a download.
            activity.refreshStateByType(dictType, DownloadActivity.STATE_DOWNLOADING);
        }
        dialog.dismiss();
    }
}
