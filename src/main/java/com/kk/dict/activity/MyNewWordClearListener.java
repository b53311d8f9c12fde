/*
 * Click handler for the confirm button of a MyNewWordActivity dialog: it calls
 * DataManager.deleteAllMyNewWords with code 18, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Deletes all of the user's new words, then closes the dialog.
 */
class MyNewWordClearListener implements View.OnClickListener {
    final MyNewWordActivity mActivity;
    final ConfirmDialog mDialog;

    MyNewWordClearListener(MyNewWordActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      // The activity fills both the second and third arguments; the dialog closes as soon as this
      // call returns.
      DataManager.getInstance(mActivity).deleteAllMyNewWords(18, mActivity, mActivity);
      mDialog.dismiss();
    }
}
