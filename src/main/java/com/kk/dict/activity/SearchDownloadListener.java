/*
 * Click handler for a ConfirmDialog's confirm button in SearchActivity: it asks
 * DictUtil.canDownload with id 3, and only when that returns true starts DictDownloader with the
 * same id and shows a start toast.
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
class SearchDownloadListener implements View.OnClickListener{
    final SearchActivity mActivity;
    final ConfirmDialog mDialog;

    SearchDownloadListener(SearchActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (DictUtil.canDownload(mActivity, 3)) {
            DictDownloader.startDownload(mActivity, 3, false);
            Toast.makeText(mActivity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // Runs even when canDownload refuses, so the dialog never stays open after a click.
        mDialog.dismiss();
    }
}
