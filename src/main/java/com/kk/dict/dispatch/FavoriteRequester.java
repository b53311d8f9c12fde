package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.kangxi.KangxiDatabase;
import com.kk.dict.kangxi.KangxiEntries;

/**
 * Process-wide singleton; the context passed to getInstance is ignored and only the first call
 * creates the instance.
 */
public class FavoriteRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_ADD = 1;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private FavoriteListener listener = new FavoriteListener();

    private static FavoriteRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static FavoriteRequester getInstance(Context context) {
        // Lazy creation is unsynchronized, so concurrent first calls may build two instances.
        if (instance == null) {
            instance = new FavoriteRequester(context);
        }
        return instance;
    }

    /**
     * Looks up an entry by type and id; the result goes to the listener.
     * @param request 请求码
     */
    public void requestAdd(int request, int type, long id, ActionEventListener listener) {
        // A null listener means the request is never queued.
        if (listener != null) {
            // The order request, type, id must match the casts in deliverAddResult; id is boxed as
            // Long, so passing an Integer would fail the cast.
            Object[] payload = {request, type, id};
            sendRequest(REQUEST_ADD, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private FavoriteRequester(Context context) {
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class FavoriteListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_ADD:
                    deliverAddResult(req.payload, req.listener);
                    break;
                default:
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        private void deliverAddResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int type = (Integer) pl[1];
            long id = (Long) pl[2];
            // The entry may be null if nothing matches; it is posted unchanged.
            KangxiEntries.KangxiEntry data = KangxiDatabase.getInstance().getEntry(type, id);
            postResult(request, result, data);
        }
    }
}
