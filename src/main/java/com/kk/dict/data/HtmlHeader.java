/*
 * Builds the opening HTML, up to and including the body tag, for detail pages. Both public methods
 * return the same header, so they differ only in name. The only variable part is the font size,
 * read from settings and mapped through FONT_SIZES.
 */
package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.dictsw.provider.SettingsProvider;

/**
 * 详情页释义 HTML 的头部：样式和设置里选定的字号。正文片段接在它后面交给 WebView。
 */
public class HtmlHeader {

    /**
     * 设置里的字号 1 小、2 中、3 大 对应的像素大小
     */
    private static final int[] FONT_SIZES = { 16, 19, 22 };

    /**
     * 说文解字释义的头部
     */
    public static String getCharHeader(Context context) {
        return getHeader(context);
    }

    /**
     * 新华字典释义的头部
     */
    public static String getXinhuaHeader(Context context) {
        return getHeader(context);
    }

    private static String getHeader(Context context) {
        int size = SettingsProvider.getFontSize(context);
        // Out-of-range values such as 0 or 4 fall back to 2, which maps to FONT_SIZES[1] = 19px; a
        // setting of 3 gives FONT_SIZES[2] = 22px.
        if (size < 1 || size > FONT_SIZES.length) {
            size = 2;
        }
        // The viewport meta makes the page width follow the device; the result ends with an open
        // body, ready for content.
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style type=\"text/css\">body{margin:8px;color:#333333;font-size:"
                + FONT_SIZES[size - 1] + "px;line-height:1.6;word-wrap:break-word;}</style>"
                + "</head><body>";
    }
}
