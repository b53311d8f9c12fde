package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.kangxi.KangxiDatabase;
import com.kk.dict.kangxi.KangxiEntries;

/**
 * Process-wide singleton; the context passed to getInstance is ignored and only the first call
 * creates the instance.
 */
public class KangxiRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_GET = 1;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private KangxiListener listener = new KangxiListener();

    private static KangxiRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static KangxiRequester getInstance(Context context) {
        // Lazy creation is unsynchronized, so concurrent first calls may build two instances.
        if (instance == null) {
            instance = new KangxiRequester(context);
        }
        return instance;
    }

    /**
     * Looks up an entry by id; the result goes to the listener.
     * @param request 请求码
     */
    public void requestGet(int request, int id, long property, ActionEventListener listener) {
        // A null listener means the request is never queued.
        if (listener != null) {
            // The order request, id, property must match the casts in deliverGetResult; property is
            // boxed as Long, so passing an Integer would fail the cast.
            Object[] payload = {request, id, property};
            // The caller's request code is echoed back in onResult, so one listener can tell its
            // requests apart.
            sendRequest(REQUEST_GET, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private KangxiRequester(Context context) {
        // The first getInstance call must come from the UI thread, because results go to the
        // thread that built the dispatcher.
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class KangxiListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_GET:
                    deliverGetResult(req.payload, req.listener);
                    break;
                default:
                    // Unknown actions post no result, so the caller's listener is never called.
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        /**
         * result carries the caller's ActionEventListener from req.listener; the data is passed as
         * the third argument to postResult.
         */
        private void deliverGetResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int id = (Integer) pl[1];
            long property = (Long) pl[2];
            // The entry may be null if nothing matches; it is posted unchanged.
            KangxiEntries.KangxiEntry data = KangxiDatabase.getInstance().getEntry(id, property);
            postResult(request, result, data);
        }
    }
}
