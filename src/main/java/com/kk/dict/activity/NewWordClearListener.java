/*
 * Click handler for the confirm button of a NewWordActivity dialog: it calls
 * DataManager.deleteAllNewWords with code 15, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Deletes all new words, then closes the dialog.
 */
class NewWordClearListener implements View.OnClickListener {
    final NewWordActivity mActivity;
    final ConfirmDialog mDialog;

    NewWordClearListener(NewWordActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      // The activity fills both the second and third arguments; the dialog closes as soon as this
      // call returns.
      DataManager.getInstance(mActivity).deleteAllNewWords(15, mActivity, mActivity);
      mDialog.dismiss();
    }
}
