/*
 * Sets up an indeterminate spinner-style progress dialog and lets its message be set from a string
 * resource.
 */
package com.kk.dict.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带转圈的等待对话框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
}
