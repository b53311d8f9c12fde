/*
 * Click handler for a per-record ConfirmDialog in NewWordActivity; a click only closes the dialog,
 * so the record stays in the list.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Closes the confirm dialog without further action.
 */
class NewWordItemDismissListener implements View.OnClickListener{
    final NewWordActivity.ItemLongClickListener mHolder;
    final ConfirmDialog mDialog;

    NewWordItemDismissListener(NewWordActivity.ItemLongClickListener holder, ConfirmDialog dialog) {
        mHolder = holder;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      mDialog.dismiss();
    }

}
