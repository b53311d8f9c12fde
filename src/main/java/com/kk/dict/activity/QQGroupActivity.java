/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, and gives that page a bridge
 * object it can call to close the screen. Each resource request is checked against
 * HostFilter.ALLOWED_HOSTS. Navigation under BASE_URL stays in the WebView, and any other link is
 * handed to another app. A close() call from the page arrives off the main thread, so it goes
 * through GroupMessageHandler, which calls finish() on the main thread.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.dict.dictsw.R;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.util.HostFilter;
import com.kk.dict.stat.Analytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQGroupActivity extends Activity {
    private static final String BASE_URL = "http://sz.site.example/s/huodong/app/gfqun/";
    private static final String INDEX_URL = BASE_URL + "index.html";
    private static final int MSG_FINISH = 1;
    private static final String JS_INTERFACE_NAME = "kkdict";

    private WebView webView;
    private JsInterface jsInterface;
    private GroupMessageHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_group);

        // Both objects are built before the bridge is registered, so close() always finds a
        // handler.
        jsInterface = new JsInterface();
        messageHandler = new GroupMessageHandler();

        webView = (WebView) findViewById(R.id.web_content);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The page reaches this object as the JavaScript global named by JS_INTERFACE_NAME; only
        // @JavascriptInterface methods are callable from it.
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);

        webView.setWebViewClient(new QQGroupWebViewClient());

        webView.loadUrl(INDEX_URL);
    }

    private class QQGroupWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Pattern p = Pattern.compile("^(http://)([^/]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            String host = "";
            if (m.find()) {
                host = m.group(2);
            }

            // Requests to hosts outside the allowed list get an empty response
            if (!TextUtils.isEmpty(host)) {
                for (String hostLimit : HostFilter.ALLOWED_HOSTS) {
                    // This is a suffix test, so "img.a.com" passes when "a.com" is allowed.
                    if (host.endsWith(hostLimit)) {
                        return null;
                    }
                }
                return new WebResourceResponse(null, null, null);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the page itself; returning true stops it, even
            // when no app could open the link.
            if (url.startsWith(BASE_URL)) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this link
                }
                return true;
            }
        }
    }

    private class JsInterface {
        @JavascriptInterface
        public void close() {
            // Bridge calls arrive on a WebView background thread, and the handler was created on
            // the main thread, so the message moves finish() onto the main thread.
            messageHandler.sendEmptyMessage(MSG_FINISH);
        }
    }

    private class GroupMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_FINISH:
                    finish();
                    break;
                default:
                    ErrorReporter.reportUnknownType(msg.what);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, "qq_group_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }


    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
