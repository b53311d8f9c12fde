/*
 * Answers every wordbook query with a fixed result, whatever the arguments: list methods return a
 * new empty list and single-item methods return null. The singleton holds no state. Each returned
 * list is freshly allocated, so a caller that adds to one changes nothing shared.
 */
package com.kk.dict.dispatch.wordbook;

import com.kk.dict.common.DictModels;
import com.kk.dict.dictsw.provider.ReviewCountProvider;
import com.kk.dict.view.WordListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * WordbookRequester 的数据来源。本应用没有单词本数据（用户的字在 MyNewWordProvider 的生词本里），
 * WordbookRequester 也无人调用：这里的查询都回答空列表，单个结果回答 null
 */
public class WordbookManager {
    private static WordbookManager sInstance;

    public static synchronized WordbookManager getInstance() {
        if (sInstance == null) {
            sInstance = new WordbookManager();
        }
        return sInstance;
    }

    private WordbookManager() {
    }

    /**
     * Returns null for any ids and state, so callers must handle null.
     */
    public DictModels.WordDetailModel syncItem(long uId, long wId, long state) {
        return null;
    }

    public DictModels.WordModel getItem(long timeStamp) {
        return null;
    }

    /**
     * The list has capacity 0 but is still mutable, and no two calls share it.
     */
    public List<DictModels.WordItem> getItems(long id, int books) {
        return new ArrayList<DictModels.WordItem>(0);
    }

    public List<DictModels.WordItem> getPagedItems(long id, int books) {
        return new ArrayList<DictModels.WordItem>(0);
    }

    public List<DictModels.ExampleItem> getExamples(List<ReviewCountProvider.Record> wordList) {
        return new ArrayList<DictModels.ExampleItem>(0);
    }

    public List<WordListAdapter.ListRow> getRows(long id, int books) {
        return new ArrayList<WordListAdapter.ListRow>(0);
    }

    public WordbookModels.WordbookItem getWordbookItem(long word, int books) {
        return null;
    }
}
