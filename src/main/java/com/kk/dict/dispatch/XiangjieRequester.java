/*
 * Queues Xiangjie entry lookups through ActionCallbacks. requestGet packs request, id and
 * property, and XiangjieListener unpacks them, reads the entry with XiangjieDatabase.getEntry and
 * posts it to the caller's listener. A null listener queues nothing.
 */
package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.xiangjie.XiangjieDatabase;
import com.kk.dict.xiangjie.XiangjieQuery;

public class XiangjieRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_GET = 1;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private XiangjieListener listener = new XiangjieListener();

    private static XiangjieRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static XiangjieRequester getInstance(Context context) {
        // Created lazily on the first call. The constructor does not keep the context.
        if (instance == null) {
            instance = new XiangjieRequester(context);
        }
        return instance;
    }

    /**
     * Looks up an entry by id.
     * @param request 请求码
     */
    public void requestGet(int request, int id, long property, ActionEventListener listener) {
        if (listener != null) {
            // Order request, id, property with property as Long; deliverGetResult casts in the
            // same order.
            Object[] payload = {request, id, property};
            sendRequest(REQUEST_GET, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private XiangjieRequester(Context context) {
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class XiangjieListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_GET:
                    deliverGetResult(req.payload, req.listener);
                    break;
                default:
                    // REQUEST_GET is the only handled code. Any other code is reported, and the
                    // caller gets no callback.
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        private void deliverGetResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int id = (Integer) pl[1];
            long property = (Long) pl[2];
            XiangjieQuery.Entry data = XiangjieDatabase.getInstance().getEntry(id, property);
            // The entry from getEntry is posted as it is.
            postResult(request, result, data);
        }
    }
}
