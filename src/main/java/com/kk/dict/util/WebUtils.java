/*
 * Opens links in another app and performs blocking GET requests with 30-second connect and read
 * timeouts. requestUrl reports the outcome as its return value, and it passes the body back
 * through a ResultHolder only on 200. The finally block disconnects the connection on every path.
 */
package com.kk.dict.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页相关：用浏览器打开网址，HTTP GET 取回内容
 */
public class WebUtils {

    private static final String TAG = "WebUtils";

    private static final int TIMEOUT = 30000;

    /**
     * 用浏览器（或能处理该网址的应用）打开
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + url);
        }
    }

    /**
     * HTTP GET，返回状态码，200 时内容（utf-8）放在 holder.value；网络出错返回 -1
     */
    public static int requestUrl(String url, ResultHolder<String> holder) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request. Any non-200 code is returned as is, and
            // holder.value keeps whatever it held before.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body comes back joined into
                        // a single line.
                        sb.append(line);
                    }
                } finally {
                    br.close();
                }
                holder.value = sb.toString();
            }
            return code;
        } catch (IOException e) {
            Log.w(TAG, "GET " + url + " failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
