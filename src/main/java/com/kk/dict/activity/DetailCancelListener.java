/*
 * Click handler for a ConfirmDialog button opened from a DetailActivity; a click only closes the
 * dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Closes the confirm dialog without further action.
 */
class DetailCancelListener implements View.OnClickListener{

    final DetailActivity mActivity;
    final ConfirmDialog mDialog;

    DetailCancelListener(DetailActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing is the whole action, so the dialog closes with nothing started, saved or
        // changed.
        mDialog.dismiss();
    }

}
