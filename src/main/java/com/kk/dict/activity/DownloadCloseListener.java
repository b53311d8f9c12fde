/*
 * Click handler that only dismisses its confirm dialog; the download activity it keeps is not used
 * by the click.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadCloseListener implements View.OnClickListener {

    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadCloseListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
