/*
 * Click handler on the detail screen that starts a non-automatic download of dictionary type 2
 * when DictUtil allows it. It shows a start toast and then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.util.DictUtil;
import com.kk.dict.view.ConfirmDialog;

class VoiceDownloadListener implements View.OnClickListener {

    final DetailActivity activity;
    final ConfirmDialog dialog;

    VoiceDownloadListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (DictUtil.canDownload(activity, 2)) {
            DictDownloader.startDownload(activity, 2, false);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // Dismissal runs whether or not the download started, so a refused request still closes
        // the dialog.
        dialog.dismiss();
    }
}
