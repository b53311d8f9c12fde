/*
 * Opens the page named by the url extra in a WebView with JavaScript and DOM storage enabled, and
 * finishes at once when the extra is missing or empty. EventDialog catches the page's alert and
 * confirm calls and shows a ConfirmDialog for each. It attaches positive, negative and cancel
 * listeners that are given the JsResult the page's script is waiting on. The back key walks back
 * through the WebView history before it leaves the activity.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.dict.dictsw.R;
import com.kk.dict.stat.Analytics;
import com.kk.dict.view.ConfirmDialog;

/**
 * 活动页：打开 intent 里 "url" 指向的网页。网页的 alert 和 confirm 用 ConfirmDialog 显示：
 * 确定为 confirm，取消和返回键为 cancel。
 */
public class EventActivity extends Activity {
    public static final String EXTRA_URL = "url";

    /**
     * Stays null when onCreate finishes early, which is why onBackPressed checks it before use.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            // 没有地址就没有可显示的页面
            finish();
            // The return is needed because finish() does not stop onCreate; without it the code
            // would go on and load an empty url.
            return;
        }

        setContentView(R.layout.event);
        webView = (WebView) findViewById(R.id.web_content);

        WebSettings settings = webView.getSettings();
        // Scripts must run for the page to call alert or confirm at all.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // 页面内的链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        // Sends the page's JavaScript dialogs to EventDialog rather than to the WebView's default
        // handling.
        webView.setWebChromeClient(new EventDialog());

        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "event_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first, e.g. after two in-page links it takes two
        // presses to leave.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 把网页的 alert / confirm 换成 ConfirmDialog。
     */
    class EventDialog extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alert and confirm build the same dialog and differ only in the positive and cancel
            // listener classes they attach.
            ConfirmDialog dialog = createDialog(message);
            dialog.setPositiveListener(new JsConfirmListener(this, result, dialog));
            dialog.setNegativeListener(new JsCancelButtonListener(this, result, dialog));
            dialog.setOnCancelListener(new JsCancelListener(this, result));
            dialog.show();
            // Returning true tells the WebView this dialog is handled here; the script stays
            // blocked until the JsResult is confirmed or cancelled.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            ConfirmDialog dialog = createDialog(message);
            dialog.setPositiveListener(new JsConfirmButtonListener(this, result, dialog));
            dialog.setNegativeListener(new JsCancelButtonListener(this, result, dialog));
            dialog.setOnCancelListener(new JsCancelDialogListener(this, result));
            dialog.show();
            return true;
        }

        private ConfirmDialog createDialog(String message) {
            // The activity is the context because the dialog is a window shown over this activity.
            ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
            dialog.setMessage(message);
            dialog.setPositiveText(R.string.event_dialog_ok);
            dialog.setNegativeText(R.string.event_dialog_cancel);
            return dialog;
        }
    }
}
