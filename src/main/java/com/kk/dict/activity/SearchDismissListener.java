/*
 * Click handler for a ConfirmDialog button opened from a SearchActivity; a click only closes the
 * dialog and changes nothing else.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * @desc: Closes the confirm dialog without further action.
 */
class SearchDismissListener implements View.OnClickListener{
    final SearchActivity mActivity;
    final ConfirmDialog mDialog;

    SearchDismissListener(SearchActivity activity, ConfirmDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }

}
