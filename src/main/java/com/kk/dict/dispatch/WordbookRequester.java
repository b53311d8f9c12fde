/*
 * Queues word-book operations through ActionCallbacks and answers them from WordbookManager. Each
 * public method packs the request code first, then its arguments, and WordbookListener unpacks
 * them in the same order, calls one WordbookManager method and posts its return value to the
 * caller's listener. Arguments are renamed on the way: id arrives as timeStamp or word, page
 * arrives as books, and sync's id and ts arrive as uId and wId. Only their position carries over.
 */
package com.kk.dict.dispatch;

import android.content.Context;

import com.kk.dict.common.DictModels;
import com.kk.dict.util.ErrorReporter;
import com.kk.dict.dictsw.provider.ReviewCountProvider;
import com.kk.dict.dispatch.wordbook.WordbookManager;
import com.kk.dict.dispatch.wordbook.WordbookModels;
import com.kk.dict.view.WordListAdapter;

import java.util.List;

public class WordbookRequester extends ActionCallbacks {

    /* ------------------------------- Actions ------------------------------ */
    private static final int REQUEST_ITEM_GET = 2;
    private static final int REQUEST_ITEM_LIST = 3;
    private static final int REQUEST_ITEM_UPDATE = 4;
    private static final int REQUEST_ITEM_SEARCH = 7;
    private static final int REQUEST_ITEM_PAGED = 6;
    private static final int REQUEST_ITEM_SYNC = 1;
    private static final int REQUEST_ITEM_FILTER = 5;

    /* --------------------------- Private Members -------------------------- */
    /** 监听对象 */
    private WordbookListener listener = new WordbookListener();

    private static WordbookRequester instance;

    /* --------------------------- Public methods --------------------------- */

    public static WordbookRequester getInstance(Context context) {
        // Created lazily on the first call. The context is not kept.
        if (instance == null) {
            instance = new WordbookRequester(context);
        }
        return instance;
    }

    /**
     * @param request 请求码
     */
    public void requestItemSync(int request, long id, long ts, long state, ActionEventListener listener) {
        if (listener != null) {
            // All three numbers are long and box to Long, as deliverSyncResult casts each one to
            // Long. Example: {1, 42L, 7L, 0L} reaches syncItem(42, 7, 0).
            Object[] payload = {request, id, ts, state};
            sendRequest(REQUEST_ITEM_SYNC, this.listener, payload, listener);
        }
    }

    /**
     * @param request 请求码
     * @param wordList 单词列表
     */
    public void requestItemUpdate(int request, List<ReviewCountProvider.Record> wordList, ActionEventListener listener) {
        if (listener != null) {
            // The list travels in the payload as it is.
            Object[] payload = {request, wordList};
            sendRequest(REQUEST_ITEM_UPDATE, this.listener, payload, listener);
        }
    }

    public void requestItemGet(int request, long id, ActionEventListener listener) {
        if (listener != null) {
            // id boxes to Long and is read back as timeStamp for getItem.
            Object[] payload = {request, id};
            sendRequest(REQUEST_ITEM_GET, this.listener, payload, listener);
        }
    }

    public void requestItemList(int request, long id, int page, ActionEventListener listener) {
        if (listener != null) {
            // page is read back as books and passed second to getItems.
            Object[] payload = {request, id, page};
            sendRequest(REQUEST_ITEM_LIST, this.listener, payload, listener);
        }
    }

    /**
     * Same payload shape as requestItemList. Only the action differs, and with it the
     * WordbookManager method, here getPagedItems.
     */
    public void requestItemPaged(int request, long id, int page, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, id, page};
            sendRequest(REQUEST_ITEM_PAGED, this.listener, payload, listener);
        }
    }

    /**
     * Answered with getRows, which yields WordListAdapter.ListRow items.
     */
    public void requestItemFilter(int request, long id, int page, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, id, page};
            sendRequest(REQUEST_ITEM_FILTER, this.listener, payload, listener);
        }
    }

    /**
     * Answered with the single WordbookItem that getWordbookItem returns, not a list.
     */
    public void requestItemSearch(int request, long id, int page, ActionEventListener listener) {
        if (listener != null) {
            Object[] payload = {request, id, page};
            sendRequest(REQUEST_ITEM_SEARCH, this.listener, payload, listener);
        }
    }

    /**
     * 私有构造
     */
    private WordbookRequester(Context context) {
        super();
    }

    /* --------------------------- Request handling ------------------------- */
    /**
     * 请求响应监听器
     */
    private class WordbookListener implements ResponseListener {
        @Override
        public void onRequest(RequestMessage req) {
            switch (req.action) {
                case REQUEST_ITEM_GET:
                    deliverItemGet(req.payload, req.listener);
                    break;
                case REQUEST_ITEM_LIST:
                    deliverItemList(req.payload, req.listener);
                    break;
                case REQUEST_ITEM_PAGED:
                    deliverItemPaged(req.payload, req.listener);
                    break;
                case REQUEST_ITEM_FILTER:
                    deliverItemFilter(req.payload, req.listener);
                    break;
                case REQUEST_ITEM_UPDATE:
                    deliverItemUpdate(req.payload, req.listener);
                    break;
                case REQUEST_ITEM_SYNC:
                    deliverSyncResult(req.payload, req.listener);
                    break;
                case REQUEST_ITEM_SEARCH:
                    deliverItemSearch(req.payload, req.listener);
                    break;
                default:
                    ErrorReporter.reportUnknownType(req.action);
                    break;
            }
        }

        /**
         * The casts follow requestItemSync's packing: index 1 is its id, index 2 its ts and index
         * 3 its state.
         */
        private void deliverSyncResult(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            long uId = (Long) pl[1];
            long wId = (Long) pl[2];
            long state = (Long) pl[3];
            DictModels.WordDetailModel data = WordbookManager.getInstance().syncItem(uId, wId, state);
            postResult(request, result, data);
        }

        private void deliverItemGet(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            long timeStamp = (Long) pl[1];
            DictModels.WordModel data = WordbookManager.getInstance().getItem(timeStamp);
            postResult(request, result, data);
        }

        private void deliverItemList(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            long id = (Long) pl[1];
            int books = (Integer) pl[2];
            List<DictModels.WordItem> items = WordbookManager.getInstance().getItems(id, books);
            postResult(request, result, items);
        }

        private void deliverItemPaged(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            long id = (Long) pl[1];
            int books = (Integer) pl[2];
            List<DictModels.WordItem> items = WordbookManager.getInstance().getPagedItems(id, books);
            postResult(request, result, items);
        }

        private void deliverItemUpdate(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            // Raw List cast: the element types are not checked here.
            List<ReviewCountProvider.Record> wordList = (List) pl[1];
            // Posts the ExampleItem list that getExamples builds from wordList.
            List<DictModels.ExampleItem> examples = WordbookManager.getInstance().getExamples(wordList);
            postResult(request, result, examples);
        }

        private void deliverItemFilter(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            long id = (Long) pl[1];
            int books = (Integer) pl[2];
            List<WordListAdapter.ListRow> list = WordbookManager.getInstance().getRows(id, books);
            postResult(request, result, list);
        }

        private void deliverItemSearch(Object payload, Object result) {
            Object[] pl = (Object[]) payload;
            int request = (Integer) pl[0];
            long word = (Long) pl[1];
            int books = (Integer) pl[2];
            WordbookModels.WordbookItem items = WordbookManager.getInstance().getWordbookItem(word, books);
            postResult(request, result, items);
        }

    }
}
