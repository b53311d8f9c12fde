/*
 * Queues search-history work through ActionCallbacks and runs it on SearchHistoryManager.
 * requestHistoryAdd passes a text and a time to add and gets back the entry that add returns.
 * requestHistoryCheck asks contains whether the text is recorded. Both pack the request code
 * first, and SearchHistoryListener unpacks in that order before posting the result to the caller's
 * listener.
 */
package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dispatch.history.SearchHistoryEntries;
import com.kk.dict.dispatch.history.SearchHistoryManager;

public class SearchHistoryRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_HISTORY_ADD = 1;
    /**
     * Codes are local to this requester.
     */
    private static final int REQUEST_HISTORY_CHECK = 2;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private SearchHistoryListener listener = new SearchHistoryListener();

    private static SearchHistoryRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static SearchHistoryRequester getInstance(Context context) {
        // Created lazily on the first call. The context is not kept.
        if (instance == null) {
            instance = new SearchHistoryRequester(context);
        }
        return instance;
    }

    /**
     * @param request 请求码
     * @param listener 监听器
     */
    public void requestHistoryAdd(int request, String text, long time, ActionEventListener listener) {
        // With a null listener nothing is queued, so add is never called and no history entry is
        // stored.
        if (listener != null) {
            // time is a long and boxes to Long, as deliverHistoryAdd expects. An int argument
            // widens to long at the call, so the cast still holds.
            Object[] payload = {request, text, time};
            sendRequest(REQUEST_HISTORY_ADD, this.listener, payload, listener);
        }
    }

    /**
     * The listener receives a Boolean.
     * @param request 请求码
     * @param listener 监听器
     */
    public void requestHistoryCheck(int request, String text, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, text};
            sendRequest(REQUEST_HISTORY_CHECK, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private SearchHistoryRequester(Context context) {
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class SearchHistoryListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_HISTORY_ADD:
                    deliverHistoryAdd(req.payload, req.listener);
                    break;
                case REQUEST_HISTORY_CHECK:
                    deliverHistoryCheck(req.payload, req.listener);
                    break;
                default:
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        private void deliverHistoryAdd(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String text = (String) pl[1];
            long time = (Long) pl[2];
            // The entry returned by add is what the listener receives.
            SearchHistoryEntries.SearchHistoryEntry entry = SearchHistoryManager.getInstance().add(text, time);
            postResult(request, result, entry);
        }

        private void deliverHistoryCheck(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String text = (String) pl[1];
            // The boolean boxes to Boolean when posted.
            boolean exists = SearchHistoryManager.getInstance().contains(text);
            postResult(request, result, exists);
        }
    }
}
