/*
 * Click handler for the delete button of a per-word confirm dialog: it reads the tag stored on the
 * row view, hands it to DataManager.deleteWord with code 19 and the owning activity, then closes
 * the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.dictsw.provider.DataManager;
import com.kk.dict.dictsw.provider.MyNewWordProvider;
import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Deletes the word kept in the row's tag, then closes the dialog.
 */
class MyNewWordItemDeleteListener implements View.OnClickListener {
    final MyNewWordActivity.WordLongClickListener mHolder;
    final View mView;
    final ConfirmDialog mDialog;

    MyNewWordItemDeleteListener(MyNewWordActivity.WordLongClickListener holder, View view, ConfirmDialog dialog) {
        mHolder = holder;
        mView = view;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
      // The row's tag must be a MyNewWordProvider.MyNewWordTag; any other tag type throws
      // ClassCastException here, before the delete call or the dismissal.
      MyNewWordProvider.MyNewWordTag tag = (MyNewWordProvider.MyNewWordTag)(mView.getTag());
      DataManager.getInstance(mHolder.activity).deleteWord(
              19,
              mHolder.activity, tag,
              mHolder.activity);
      mDialog.dismiss();
    }
}
