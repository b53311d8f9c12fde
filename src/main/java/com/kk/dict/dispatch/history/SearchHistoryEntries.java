package com.kk.dict.dispatch.history;

/**
 * 搜索历史的条目
 */
public class SearchHistoryEntries {

    /**
     * SearchHistoryManager.add 记下的一条搜索历史；其字段无人读取
     */
    public static class SearchHistoryEntry {
    }
}
