/*
 * Turns dictionary lookups into queued actions. Each public request method packs its arguments
 * into an Object[] payload and passes it to sendRequest with an action code, the inner
 * DictionaryListener and the caller's ActionEventListener. DictionaryListener later receives each
 * RequestMessage and switches on the action. It unpacks the payload with casts in the same order
 * it was packed, runs one ShuowenDatabase query and passes the request code, caller listener and
 * result to postResult. The payload's order and boxed types are the whole contract between the two
 * halves.
 */
package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.common.DictModels;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.common.review.ReviewItem;
import com.kk.dict.chardb.BushouCounts;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.chardb.PyCounts;
import com.kk.dict.chardb.ShuowenDatabase;
import com.kk.dict.chardb.ZbhCounts;

import java.util.LinkedHashMap;
import java.util.List;

public class DictionaryRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_SEARCH          = 1;
    private static final int REQUEST_SEARCH_PAGED    = 2;
    private static final int REQUEST_SEARCH_FUZZY    = 3;
    private static final int REQUEST_SEARCH_DETAIL   = 4;
    private static final int REQUEST_SEARCH_SUGGEST  = 5;
    private static final int REQUEST_LIST_LOAD   = 6;
    private static final int REQUEST_LIST_SAVE   = 7;
    private static final int REQUEST_LIST_REMOVE   = 8;
    private static final int REQUEST_SEARCH_COUNT   = 9;
    private static final int REQUEST_CATEGORY_GET   = 10;
    private static final int REQUEST_GROUP_GET   = 11;
    private static final int REQUEST_SEARCH_BY_TYPE  = 12;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private DictionaryListener listener = new DictionaryListener();

    /**
     * Created lazily on the first getInstance call. The constructor does not keep the context, so
     * later calls may pass any context.
     */
    private static DictionaryRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static DictionaryRequester getInstance(Context context) {
        if (instance == null) {
            instance = new DictionaryRequester(context);
        }
        return instance;
    }

    /**
     * Looks up a single record by id.
     */
    public void requestSearchWord(int request, int id, long property, ActionEventListener listener) {
        // With a null listener nothing is queued and no query runs. This holds for every request
        // method here except removeList.
        if (listener != null) {
            Object[] payload = {request, id, property};
            // this.listener is the DictionaryListener field, which the parameter shadows. The
            // parameter travels separately and is the object that receives the result.
            sendRequest(REQUEST_SEARCH, this.listener, payload, listener);
        }
    }

    /**
     * Looks up a single record by id and minimum frequency.
     */
    public void requestSearchByType(int request, int id, long property, int minFrequency, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, id, property, minFrequency};
            sendRequest(REQUEST_SEARCH_BY_TYPE, this.listener, payload, listener);
        }
    }

    /**
     * Loads the records for the given pinyin.
     */
    public void requestSearchPaged(int request, String pinyin, int minFrequency, long property, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, pinyin, minFrequency, property};
            sendRequest(REQUEST_SEARCH_PAGED, this.listener, payload, listener);
        }
    }

    /**
     * Loads records grouped by key for the given record.
     */
    public void requestSearchDetail(int request, CharQuery.CharRecord record, int maxLimit, long property, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, record, maxLimit, property};
            // Sent as REQUEST_GROUP_GET, not REQUEST_SEARCH_DETAIL, so deliverSearchDetail and
            // getWordsBySplit handle it.
            sendRequest(REQUEST_GROUP_GET, this.listener, payload, listener);
        }
    }

    /**
     * Loads the records for the given radical.
     */
    public void requestSearchFuzzy(int request, String bushou, int minFrequency, long property, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, bushou, minFrequency, property};
            sendRequest(REQUEST_SEARCH_FUZZY, this.listener, payload, listener);
        }
    }

    /**
     * Sent as REQUEST_SEARCH_DETAIL, which deliverWordDetail answers with
     * ShuowenDatabase.getCounts for py.
     */
    public void requestWordDetail(int request, String py, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, py};
            sendRequest(REQUEST_SEARCH_DETAIL, this.listener, payload, listener);
        }
    }

    /**
     * The query is unpacked in deliverWordSuggest under the name bushou and answered with
     * getBushouCounts.
     */
    public void requestWordSuggest(int request, String query, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, query};
            sendRequest(REQUEST_SEARCH_SUGGEST, this.listener, payload, listener);
        }
    }

    /**
     * category travels as an Integer and is answered by deliverCategory through getZbhCounts.
     */
    public void requestCategory(int request, int category, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, category};
            sendRequest(REQUEST_CATEGORY_GET, this.listener, payload, listener);
        }
    }

    /**
     * Answered by deliverListLoad with the list that getWords returns for text.
     */
    public void requestListLoad(int request, String text, long property, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, text, property};
            sendRequest(REQUEST_LIST_LOAD, this.listener, payload, listener);
        }
    }

    /**
     * Answered with a List<ReviewItem> from getResults(strokeCount, minFrequency, property).
     */
    public void requestSearchCount(int request, int strokeCount, int minFrequency, long property, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, strokeCount, minFrequency, property};
            sendRequest(REQUEST_SEARCH_COUNT, this.listener, payload, listener);
        }
    }

    /**
     * The listener receives the list returned by fillWordDetails, not the hitRefs that were sent.
     */
    public void requestListSave(int request, List<DictModels.HitRef> hitRefs, long property, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, hitRefs, property};
            sendRequest(REQUEST_LIST_SAVE, this.listener, payload, listener);
        }
    }

    /**
     * Queued without a listener, so no result is delivered.
     * @param hitRefs
     */
    public void removeList(List<DictModels.HitRef> hitRefs) {
        // The payload holds only hitRefs, at index 0, with no request code, and the listener is
        // null. The handler calls checkWords and posts nothing.
        Object[] payload = {hitRefs};
        sendRequest(REQUEST_LIST_REMOVE, this.listener, payload, null);
    }

    /**
     * 私有构造
     */
    private DictionaryRequester(Context context) {
        // Takes a context only to fit getInstance, and does not keep it.
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class DictionaryListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            // Each case must name the same action constant that the matching public method sends.
            // Two pairs cross over: REQUEST_GROUP_GET goes to deliverSearchDetail and
            // REQUEST_SEARCH_DETAIL goes to deliverWordDetail.
            switch (req.action) {
                case REQUEST_SEARCH:
                    deliverSearchWord(req.payload, req.listener);
                    break;
                case REQUEST_SEARCH_BY_TYPE:
                    deliverSearchByType(req.payload, req.listener);
                    break;
                case REQUEST_SEARCH_PAGED:
                    deliverSearchPaged(req.payload, req.listener);
                    break;
                case REQUEST_SEARCH_FUZZY:
                    deliverSearchFuzzy(req.payload, req.listener);
                    break;
                case REQUEST_SEARCH_DETAIL:
                    deliverWordDetail(req.payload, req.listener);
                    break;
                case REQUEST_SEARCH_SUGGEST:
                    deliverWordSuggest(req.payload, req.listener);
                    break;
                case REQUEST_LIST_LOAD:
                    deliverListLoad(req.payload, req.listener);
                    break;
                case REQUEST_LIST_SAVE:
                    deliverListSave(req.payload, req.listener);
                    break;
                case REQUEST_LIST_REMOVE:
                    removeList(req.payload, req.listener);
                    break;
                case REQUEST_SEARCH_COUNT:
                    deliverSearchCount(req.payload, req.listener);
                    break;
                case REQUEST_CATEGORY_GET:
                    deliverCategory(req.payload, req.listener);
                    break;
                case REQUEST_GROUP_GET:
                    deliverSearchDetail(req.payload, req.listener);
                    break;
                default:
                    // A code that no case names is reported to ErrorReporter. Nothing is posted,
                    // so the caller never gets a callback.
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        private void deliverSearchWord(Object payload, Object result) {
            // Despite its name, result is the caller's ActionEventListener, passed through to
            // postResult. The casts follow the packing order: request Integer, id Integer,
            // property Long.
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int id = (Integer) pl[1];
            long property = (Long) pl[2];
            CharQuery.CharRecord record = ShuowenDatabase.getInstance().getWordById(id, property);
            postResult(request, result, record);
        }

        private void deliverSearchByType(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int id = (Integer) pl[1];
            long property = (Long) pl[2];
            int minFrequency = (Integer) pl[3];
            // The payload order is id, property, minFrequency, matching requestSearchByType, and
            // getWordByIdMinFrequency receives them in that order.
            CharQuery.CharRecord record = ShuowenDatabase.getInstance().getWordByIdMinFrequency(id, property, minFrequency);
            postResult(request, result, record);
        }

        private void deliverSearchPaged(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            // Here index 1 is the pinyin and index 3 the property. Example: payload {5, "ma", 0,
            // 3L} gives request 5, pinyin ma, minFrequency 0 and property 3. A Long or Integer
            // cast at the wrong index throws ClassCastException.
            String pinyin = (String) pl[1];
            int minFrequency = (Integer) pl[2];
            long property = (Long) pl[3];

            List<CharQuery.CharRecord> records = ShuowenDatabase.getInstance().getWordsByCode(pinyin, minFrequency, property);
            postResult(request, result, records);
        }

        private void deliverSearchFuzzy(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String bushou = (String) pl[1];
            int minFrequency = (Integer) pl[2];
            long property = (Long) pl[3];

            // Same layout as the paged search, but the string goes to getWordsByBushou.
            List<CharQuery.CharRecord> records = ShuowenDatabase.getInstance().getWordsByBushou(bushou, minFrequency, property);
            postResult(request, result, records);
        }

        private void deliverWordDetail(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String py = (String) pl[1];
            // Posts the counts that getCounts returns for py.
            PyCounts.Counts counts = ShuowenDatabase.getInstance().getCounts(py);
            postResult(request, result, counts);
        }

        private void deliverWordSuggest(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String bushou = (String) pl[1];
            // Posts the counts that getBushouCounts returns for the query text.
            BushouCounts.Counts counts = ShuowenDatabase.getInstance().getBushouCounts(bushou);
            postResult(request, result, counts);
        }

        private void deliverListLoad(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            String text = (String) pl[1];
            long property = (Long) pl[2];
            // Posts the list that getWords returns for text and property.
            List<CharQuery.CharRecord> records = ShuowenDatabase.getInstance().getWords(text, property);
            postResult(request, result, records);

        }


        private void deliverListSave(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            // Unchecked cast: element types are not verified here, so a wrong element type would
            // fail only when an element is used.
            List<DictModels.HitRef> refs = (List<DictModels.HitRef>) pl[1];
            long property = (Long) pl[2];
            // Posts whatever list fillWordDetails returns.
            List<DictModels.HitRef> records = ShuowenDatabase.getInstance().fillWordDetails(refs, property);
            postResult(request, result, records);

        }

        // No result is delivered for this action
        private void removeList(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            // Index 0, because removeList packs no request code.
            List<DictModels.HitRef> refs = (List<DictModels.HitRef>) pl[0];
            // The outcome of checkWords is not posted, because the request carries no listener.
            ShuowenDatabase.getInstance().checkWords(refs);
        }

        private void deliverSearchCount(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int strokeCount = (Integer) pl[1];
            int minFrequency = (Integer) pl[2];
            long property = (Long) pl[3];
            // Posts the ReviewItem list from getResults.
            List<ReviewItem> items = ShuowenDatabase.getInstance().getResults(strokeCount, minFrequency, property);
            postResult(request, result, items);
        }

        private void deliverCategory(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            int zbh = (Integer) pl[1];
            // Posts the counts that getZbhCounts returns for zbh.
            ZbhCounts.Counts counts = ShuowenDatabase.getInstance().getZbhCounts(zbh);
            postResult(request, result, counts);
        }

        private void deliverSearchDetail(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            CharQuery.CharRecord record = (CharQuery.CharRecord) pl[1];
            int maxLimit = (Integer) pl[2];
            long property = (Long) pl[3];

            // The result is a LinkedHashMap, so the listener iterates the keys in the order
            // getWordsBySplit inserted them. maxLimit comes from index 2.
            LinkedHashMap<String, List<CharQuery.CharRecord>> records = ShuowenDatabase.getInstance().getWordsBySplit(record, maxLimit, property);
            postResult(request, result, records);
        }
    }
}
