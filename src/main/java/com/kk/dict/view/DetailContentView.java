/*
 * Hosts a single WebView for the definition HTML. setWebContent clears the finished flag and loads
 * the page. The WebViewClient sets the flag again in onPageFinished, then asks the listener
 * whether the content is ready and requests a new layout if it is not.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 详情页的释义区：包着一个 WebView，显示 HtmlHeader 加上释义正文
 */
public class DetailContentView extends FrameLayout {

    /**
     * setShow 的取值：没有释义
     */
    public static final int SHOW_NONE = 1;

    /**
     * setShow 的取值：显示释义
     */
    public static final int SHOW_CONTENT = 2;

    private WebView mWebView;

    private OnLoadListener mLoadListener;

    private boolean mLoadFinished;

    public DetailContentView(Context context) {
        super(context);
        initViews(context);
    }

    public DetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new ContentWebViewClient());
        // The wrap-content height lets the WebView grow with its page, which is why a relayout
        // after loading can change the view's size.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnWebViewLoadFinishedListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * 载入一段完整的 HTML
     */
    public void setWebContent(String html) {
        // The flag is cleared before loading, so isLoadFinished stays false until this page's
        // onPageFinished runs.
        mLoadFinished = false;
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * 字号变了以后重新载入同一段释义
     */
    public void setWebContentOfFontSizeChange(String html) {
        setWebContent(html);
    }

    /**
     * SHOW_NONE 隐藏 WebView，SHOW_CONTENT 显示它
     */
    public void setShow(int show) {
        // Any value other than SHOW_CONTENT, not only SHOW_NONE, hides the WebView with GONE, so
        // it takes no space.
        mWebView.setVisibility(show == SHOW_CONTENT ? View.VISIBLE : View.GONE);
    }

    /**
     * 最近一次载入的页面已经载完
     */
    public boolean isLoadFinished() {
        return mLoadFinished;
    }

    private class ContentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The flag is set before the listener runs, so onContentCheck already sees
            // isLoadFinished as true.
            mLoadFinished = true;
            // 载完后问宿主内容是否已就绪，没就绪就重新量一次高度
            if (mLoadListener != null && !mLoadListener.onContentCheck(DetailContentView.this)) {
                requestLayout();
            }
        }
    }

    /**
     * 宿主回答释义区的内容是否已就绪
     */
    public interface OnLoadListener {
        /**
         * Return true when the content is ready; false makes the view request another layout pass.
         */
        boolean onContentCheck(DetailContentView content);
    }
}
