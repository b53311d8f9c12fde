/*
 * Loads icons for list rows. load tags the ImageView with its url and serves a cache hit at once;
 * otherwise it shows the default image and queues a download on the shared two-thread pool. The
 * worker decodes the image, caches it and posts to the main thread, which sets it only if the
 * view's tag still equals that url. Failed downloads are not cached, so a later load of the same
 * url tries again.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载应用图标，放进内存缓存；下载完成前图标位显示默认图。
 * ImageView 的 tag 记着它要显示的地址，列表行被复用后，旧地址的图不会再贴到这一行上。
 */
public class AppIconLoader {
    private static final String TAG = "AppIconLoader";
    private static final int TIMEOUT = 10 * 1000;

    // 所有加载器共用两个下载线程，页面反复打开也不会多开线程
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private Context mContext;
    private LruCache<String, Bitmap> mCache;
    private Handler mHandler;

    public AppIconLoader(Context context) {
        mContext = context;
        // The cache is bounded to 4 MiB, because sizeOf counts bytes; for example, a 48x48
        // ARGB_8888 icon counts 192 row bytes times 48 rows, which is 9216.
        mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void load(final String url, final ImageView imageView, int defaultRes) {
        // The tag is set first, even for a cache hit or an empty url, so a download still running
        // for the row's earlier url fails the tag check.
        imageView.setTag(url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : mCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The default image replaces the previous icon, so a recycled row does not show its old
        // picture while the download waits.
        imageView.setImageResource(defaultRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // LruCache synchronises its own access, so the worker can put from the pool
                // thread; two loads of the same url before either finishes both download, and the
                // later put wins.
                mCache.put(url, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // url is the captured one, so a row since rebound to a different url or an
                        // empty one no longer matches and keeps its current image.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-200 answer returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, which load treats like a failed
            // download.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "load " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
