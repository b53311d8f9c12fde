/*
 * Click handler that starts deleting a dictionary type's files and resets its stored download
 * record, then closes the confirm dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.DictProvider;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.util.DictUtil;
import com.kk.dict.view.ConfirmDialog;

class DownloadDeleteListener implements View.OnClickListener {

    final DownloadActivity activity;
    final int dictType;
    final ConfirmDialog dialog;

    DownloadDeleteListener(DownloadActivity activity, int dictType, ConfirmDialog dialog) {
        this.activity = activity;
        this.dictType = dictType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A second delete is skipped while one for this type is running, but the reset below still
        // happens.
        if (!DictDownloader.isDeleting(dictType)) {
            DictDownloader.startDelete(activity, dictType);
        }
        String resourceName = DictUtil.getResName(dictType);
        // Bytes go to 0 and the flag to false under the type's resource name at once, before the
        // delete thread has finished.
        DictProvider.setDownloadedBytes(activity, resourceName, 0);
        DictProvider.setFlag(activity, resourceName, false);
        dialog.dismiss();
    }
}
