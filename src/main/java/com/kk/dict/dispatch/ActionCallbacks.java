/*
 * Runs requests off the UI thread and brings their results back. sendRequest queues a request on
 * one shared background thread, where its handler's onRequest runs. The handler then calls
 * postResult, which wraps the result in a message for the MessageDispatcher built for this
 * instance. Requests from every subclass share that thread and run one at a time, in queue order.
 */
package com.kk.dict.dispatch;

import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 各个 Requester 的基类：请求在后台线程里交给子类的 ResponseListener 处理，
 * 结果经 MessageDispatcher 回到创建 Requester 的线程（界面线程）交给 ActionEventListener。
 */
public abstract class ActionCallbacks {

    /**
     * 结果回调，在界面线程执行
     */
    public interface ActionEventListener {
        void onResult(int request, Object result);
    }

    /**
     * 后台线程里处理一个请求
     */
    interface ResponseListener {
        void onRequest(RequestMessage req);
    }

    /**
     * 一个排队的请求
     */
    static class RequestMessage {
        int action;
        Object payload;
        Object listener;
        ResponseListener handler;
    }

    /**
     * 发回界面线程的结果（Message.what 为 1）
     */
    static class MessagePayload {
        int request;
        Object listener;
        Object result;
    }

    // 所有请求共用一个后台线程，按顺序执行
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ActionCallbacks");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final MessageDispatcher mDispatcher;

    /**
     * 必须在界面线程构造（各 getInstance 都从 Activity 调用）
     */
    protected ActionCallbacks() {
        // Each instance gets its own dispatcher, and every result posted through this instance
        // goes out through it.
        mDispatcher = new MessageDispatcher(this);
    }

    /**
     * 把请求排到后台线程，由 handler.onRequest 处理；l 可以为 null（不回结果）
     */
    protected void sendRequest(int action, ResponseListener handler, Object payload, ActionEventListener l) {
        // The request is final so the Runnable can capture it. Its fields reach onRequest
        // unchanged, including a null listener.
        final RequestMessage req = new RequestMessage();
        req.action = action;
        req.payload = payload;
        req.listener = l;
        req.handler = handler;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                req.handler.onRequest(req);
            }
        });
    }

    /**
     * 把结果发回界面线程，交给 listener.onResult(request, result)
     */
    protected void postResult(int request, Object listener, Object result) {
        MessagePayload mp = new MessagePayload();
        mp.request = request;
        mp.listener = listener;
        mp.result = result;
        // The listener travels inside the payload instead of being stored on the instance, so
        // overlapping requests each reach their own listener.
        Message msg = mDispatcher.obtainMessage(1, mp);
        mDispatcher.sendMessage(msg);
    }
}
