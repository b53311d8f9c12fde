/*
 * Confirm-button handler that confirms a pending WebView JavaScript result and then dismisses the
 * dialog. The script waiting on that dialog thereby receives a positive answer.
 */
package com.kk.dict.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.dict.view.ConfirmDialog;

/**
 * 确定按钮
 *
 */
class JsConfirmListener implements View.OnClickListener {

    final EventActivity.EventDialog eventDialog;
    final JsResult jsResult;
    final ConfirmDialog dialog;

    JsConfirmListener(EventActivity.EventDialog eventDialog, JsResult jsResult, ConfirmDialog dialog) {
        this.eventDialog = eventDialog;
        this.jsResult = jsResult;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        jsResult.confirm();
        dialog.dismiss();
    }
}
