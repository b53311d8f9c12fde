/*
 * Queues all history and word-book work on one single-thread executor, so tasks run one at a time
 * in call order. Each result is posted to a Handler on the main looper, where listener.onResult
 * receives the caller's request code. Callbacks are therefore never made synchronously, however
 * quick the work is. Each task captures the context it was given and uses it on the worker thread.
 * addHistory posts no result.
 */
package com.kk.dict.dictsw.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kk.dict.dictsw.provider.DataCallbacks.DataListener;
import com.kk.dict.dictsw.provider.HistoryContract.HistoryRecord;
import com.kk.dict.dictsw.provider.MyNewWordProvider.MyNewWordTag;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 查询历史和生词本的异步读写：数据库操作在一个工作线程上依次执行，结果在 UI 线程上回调
 */
public class DataManager {
    private static DataManager sInstance;

    /**
     * A single thread keeps reads and writes in order, e.g. addHistory followed by load returns a
     * list that already has the new row.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread made the
     * request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context argument is unused; synchronized makes concurrent first calls share one
     * instance.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    private DataManager() {
    }

    /**
     * 加载查询历史，回调 List&lt;HistoryRecord&gt;，最新的在前
     */
    public void load(final int request, final Context context, final DataListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(request, listener, HistoryContract.query(context));
            }
        });
    }

    /**
     * 加载生词本，回调 List&lt;MyNewWordTag&gt;，最新的在前
     */
    public void requestLoad(final int request, final Context context, final DataListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(request, listener, MyNewWordProvider.query(context));
            }
        });
    }

    /**
     * 清空查询历史，回调 Boolean
     */
    public void deleteAllNewWords(final int request, final Context context, final DataListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // clear always returns true, so the callback result is always Boolean.TRUE.
                post(request, listener, HistoryContract.clear(context));
            }
        });
    }

    /**
     * 清空生词本，回调 Boolean
     */
    public void deleteAllMyNewWords(final int request, final Context context, final DataListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(request, listener, MyNewWordProvider.clear(context));
            }
        });
    }

    /**
     * 删除一条查询历史，回调被删除的同一个对象，没有删除时回调 null
     */
    public void deleteWord(final int request, final Context context, final HistoryRecord record,
            final DataListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null record counts as not deleted and posts null without touching the
                // database.
                boolean deleted = record != null && HistoryContract.delete(context, record);
                // Posting the same instance lets the caller match the result against the object it
                // passed in.
                post(request, listener, deleted ? record : null);
            }
        });
    }

    /**
     * 从生词本删除一个字，回调被删除的同一个对象，没有删除时回调 null
     */
    public void deleteWord(final int request, final Context context, final MyNewWordTag tag,
            final DataListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean deleted = tag != null && MyNewWordProvider.delete(context, tag);
                post(request, listener, deleted ? tag : null);
            }
        });
    }

    /**
     * 记一条查询历史（不回调）；同一个字只留一条，时间为当前时间
     */
    public void addHistory(final Context context, final HistoryRecord record) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // insert sets record.time on the worker thread, so the caller's object changes
                // some time after this method returns.
                HistoryContract.insert(context, record);
            }
        });
    }

    private void post(final int request, final DataListener listener, final Object result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // listener must not be null; it is called on the main thread with the request code
                // given at the start.
                listener.onResult(request, result);
            }
        });
    }
}
