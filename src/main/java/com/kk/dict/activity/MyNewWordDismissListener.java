/*
 * Click handler for a ConfirmDialog button opened from a MyNewWordActivity; a click only closes
 * the dialog and leaves the word list unchanged.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Closes the confirm dialog without further action.
 */
class MyNewWordDismissListener implements View.OnClickListener{
    final MyNewWordActivity mActivity;
    final ConfirmDialog mDialog;

    MyNewWordDismissListener(MyNewWordActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }

}
