/*
 * Cancel listener for a dialog tied to a WebView JavaScript dialog. Cancelling the dialog cancels
 * the JsResult, so the script waiting on it gets a negative answer.
 */
package com.kk.dict.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 点击消失
 *
 */
class JsCancelListener implements DialogInterface.OnCancelListener {

    final EventActivity.EventDialog eventDialog;
    final JsResult jsResult;

    JsCancelListener(EventActivity.EventDialog eventDialog, JsResult jsResult) {
        this.eventDialog = eventDialog;
        this.jsResult = jsResult;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        jsResult.cancel();
    }
}
