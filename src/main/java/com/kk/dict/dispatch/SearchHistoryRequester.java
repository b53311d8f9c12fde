package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dispatch.history.SearchHistoryEntries;
import com.kk.dict.dispatch.history.SearchHistoryManager;

/**
 * Singleton dispatcher for SearchHistoryManager; the first payload slot is the request code
 * returned to the listener.
 */
public class SearchHistoryRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_HISTORY_ADD = 1;
    private static final int REQUEST_HISTORY_CHECK = 2;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private SearchHistoryListener listener = new SearchHistoryListener();

    private static SearchHistoryRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static SearchHistoryRequester getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryRequester(context);
        }
        return instance;
    }

    /**
     * @param type 请求码
     * @param listener 监听器
     */
    public void requestHistoryAdd(int type, String id, long zId, ActionEventListener listener) {
        if (listener != null) {
            // The type argument is the request code, not an entry type; it is posted back as the
            // result's request.
            Object[] payload = {type, id, zId};
            sendRequest(REQUEST_HISTORY_ADD, this.listener, payload, listener);
        }
    }

    /**
     * The listener receives a Boolean.
     * @param type 请求码
     * @param listener 监听器
     */
    public void requestHistoryCheck(int type, String id, ActionEventListener listener) {
        if (listener != null) {
            // Payload is type then id; deliverHistoryCheck reads slot zero as the request code.
            Object[] payload = {type, id};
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
            int type = (Integer) pl[0];
            String id = (String) pl[1];
            long ts = (Long) pl[2];
            // The entry returned by add is posted as is, including null if add returns null.
            SearchHistoryEntries.SearchHistoryEntry entry = SearchHistoryManager.getInstance().add(id, ts);
            postResult(type, result, entry);
        }

        private void deliverHistoryCheck(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String id = (String) pl[1];
            // Autoboxed to Boolean for the listener.
            boolean exists = SearchHistoryManager.getInstance().contains(id);
            postResult(request, result, exists);
        }
    }
}
