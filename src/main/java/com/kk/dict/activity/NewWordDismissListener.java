/*
 * Click handler for a ConfirmDialog button opened from a NewWordActivity; a click only closes the
 * dialog and leaves the record list unchanged.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Closes the confirm dialog without further action.
 */
class NewWordDismissListener implements View.OnClickListener{
    final NewWordActivity mActivity;
    final ConfirmDialog mDialog;

    NewWordDismissListener(NewWordActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }

}
