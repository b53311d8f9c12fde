/*
 * Queues movie-entry lookups through ActionCallbacks and answers them from MovieDatabase.
 * requestGet and requestCheck each pack an Object[] payload with the request code first.
 * MovieListener switches on the action, unpacks the payload in the same order, calls getEntry or
 * hasEntry and posts the result to the caller's listener. A call with a null listener queues
 * nothing.
 */
package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.util.ErrorReporter;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.movie.MovieEntries;

public class MovieRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_GET   = 1;
    /**
     * Codes are local to this class and only need to differ from REQUEST_GET.
     */
    private static final int REQUEST_CHECK = 2;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private MovieListener listener = new MovieListener();

    private static MovieRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static MovieRequester getInstance(Context context) {
        // Created lazily on the first call. The context is not kept.
        if (instance == null) {
            instance = new MovieRequester(context);
        }
        return instance;
    }

    /**
     * Looks up an entry by id.
     * @param request 请求码
     */
    public void requestGet(int request, int id, long property, ActionEventListener listener) {
        if (listener != null) {
            // id boxes to Integer and property to Long, which matches the casts in
            // deliverGetResult.
            Object[] payload = {request, id, property};
            sendRequest(REQUEST_GET, this.listener, payload, listener);
        }
    }

    /**
     * Checks the given id; the listener receives a Boolean.
     * @param request 请求码
     */
    public void requestCheck(int request, int id, ActionEventListener listener) {
        if (listener != null) {
            // This payload has no property; deliverCheckResult reads only request and id.
            Object[] payload = {request, id};
            sendRequest(REQUEST_CHECK, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private MovieRequester(Context context) {
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class MovieListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_GET:
                    deliverGetResult(req.payload, req.listener);
                    break;
                case REQUEST_CHECK:
                    deliverCheckResult(req.payload, req.listener);
                    break;
                default:
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        private void deliverGetResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int id = (Integer) pl[1];
            long property = (Long) pl[2];

            // The entry from getEntry is posted as it is.
            MovieEntries.MovieEntry data = MovieDatabase.getInstance().getEntry(id, property);
            postResult(request, result, data);
        }

        private void deliverCheckResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int id = (Integer) pl[1];
            boolean b = MovieDatabase.getInstance().hasEntry(id);
            // The boolean is autoboxed, so the listener receives a Boolean.
            postResult(request, result, b);
        }
    }
}
