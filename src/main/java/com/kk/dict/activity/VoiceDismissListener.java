/*
 * Click handler that only dismisses its confirm dialog; the detail activity it keeps is not used
 * by the click.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class VoiceDismissListener implements View.OnClickListener {

    final DetailActivity activity;
    final ConfirmDialog dialog;

    VoiceDismissListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
