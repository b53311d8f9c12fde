/*
 * Click handler for a ConfirmDialog's confirm button: it asks DictUtil.canDownload with id 1, and
 * only when that returns true starts DictDownloader with the same id and shows a short start
 * toast.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.dictsw.R;
import com.kk.dict.download.DictDownloader;
import com.kk.dict.util.DictUtil;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Starts the package download when allowed, then closes the dialog.
 */
class DetailPackageDownloadListener implements View.OnClickListener{
    final DetailActivity mActivity;
    final ConfirmDialog mDialog;

    DetailPackageDownloadListener(DetailActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (DictUtil.canDownload(mActivity, 1)) {
            DictDownloader.startDownload(mActivity, 1, false);
            Toast.makeText(mActivity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // Runs even when canDownload refuses, so the dialog never stays open after a click.
        mDialog.dismiss();
    }
}
