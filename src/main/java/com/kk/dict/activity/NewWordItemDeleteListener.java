/*
 * Click handler for the delete button of a per-record confirm dialog: it reads the HistoryRecord
 * stored on the row view, passes it to DataManager.deleteWord with code 16 and the owning
 * activity, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.HistoryContract;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Deletes the record kept in the row's tag, then closes the dialog.
 */
class NewWordItemDeleteListener implements View.OnClickListener {
    final NewWordActivity.ItemLongClickListener mHolder;
    final View mView;
    final ConfirmDialog mDialog;

    NewWordItemDeleteListener(NewWordActivity.ItemLongClickListener holder, View view, ConfirmDialog dialog) {
        mHolder = holder;
        mView = view;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      // The row's tag must be a HistoryContract.HistoryRecord; any other tag type throws
      // ClassCastException here, before the delete call or the dismissal.
      HistoryContract.HistoryRecord tag = (HistoryContract.HistoryRecord)(mView.getTag());
      DataManager.getInstance(mHolder.activity).deleteWord(
              16,
              mHolder.activity, tag,
              mHolder.activity);
      mDialog.dismiss();
    }
}
