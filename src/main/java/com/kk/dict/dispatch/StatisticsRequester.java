package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.xiangjie.XiangjieDatabase;
import com.kk.dict.xiangjie.XiangjieQuery;

/**
 * Singleton dispatcher for XiangjieDatabase lookups; the context is unused.
 */
public class StatisticsRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_STATISTICS = 1;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private StatisticsListener listener = new StatisticsListener();

    private static StatisticsRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static StatisticsRequester getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsRequester(context);
        }
        return instance;
    }

    /**
     * Looks up an entry by type and id.
     * @param request 请求码
     */
    public void requestStatistics(int request, int type, long id, ActionEventListener listener) {
        if (listener != null) {
            // Order request, type, id with id as Long; deliverStatisticsResult casts in the same
            // order.
            Object[] payload = {request, type, id};
            sendRequest(REQUEST_STATISTICS, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private StatisticsRequester(Context context) {
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class StatisticsListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_STATISTICS:
                    deliverStatisticsResult(req.payload, req.listener);
                    break;
                default:
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        private void deliverStatisticsResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int type = (Integer) pl[1];
            long id = (Long) pl[2];
            // A null entry is posted unchanged to the listener.
            XiangjieQuery.Entry data = XiangjieDatabase.getInstance().getEntry(type, id);
            postResult(request, result, data);
        }
    }
}
