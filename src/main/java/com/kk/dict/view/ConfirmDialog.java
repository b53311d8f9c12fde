/*
 * Wraps a title-less Dialog built from the confirm_dialog layout; its three views are looked up
 * once in the constructor and kept for the setters. Text and listeners can be set before or after
 * show. A button does nothing until a listener is set, and the dialog stays open until dismiss is
 * called.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.dictsw.R;

/**
 * 确认对话框：一段提示和两个按钮，左边否（negative），右边是（positive）。
 * 按钮只执行设置的监听，关闭对话框由监听自己调用 dismiss。
 */
public class ConfirmDialog {
    private Dialog dialog;
    private TextView messageText;
    private Button negativeButton;
    private Button positiveButton;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView; the platform throws if it is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        messageText = (TextView) dialog.findViewById(R.id.text_confirm_message);
        negativeButton = (Button) dialog.findViewById(R.id.button_confirm_negative);
        positiveButton = (Button) dialog.findViewById(R.id.button_confirm_positive);
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    // 活动页网页的 alert/confirm 文字和返回键取消（EventActivity）
    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key, but not when dismiss is
     * called directly.
     */
    public void setOnCancelListener(android.content.DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
