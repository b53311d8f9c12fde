/*
 * Click handler for a per-word ConfirmDialog in MyNewWordActivity; a click only closes the dialog,
 * so the word stays in the list.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Closes the confirm dialog without further action.
 */
class MyNewWordItemDismissListener implements View.OnClickListener{
    final MyNewWordActivity.WordLongClickListener mHolder;
    final ConfirmDialog mDialog;

    MyNewWordItemDismissListener(MyNewWordActivity.WordLongClickListener holder, ConfirmDialog dialog) {
        mHolder = holder;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      mDialog.dismiss();
    }

}
