package com.kk.dict.common;

/**
 * 字典查询与单词本用到的数据模型
 */
public class DictModels {

    /**
     * 按 id 命中的字；fillWordDetails 填入拼音和字频
     */
    public static class HitRef {
        /**
         * Set by the lookup. pinyin and frequency stay null and 0 until fillWordDetails runs.
         */
        public int id;
        public String word;
        public String pinyin;
        public int frequency;
    }

    /**
     * WordbookManager.syncItem 的结果
     */
    public static class WordDetailModel {
    }

    /**
     * WordbookManager.getItem 的结果
     */
    public static class WordModel {
    }

    /**
     * WordbookManager.getItems / getPagedItems 的列表元素
     */
    public static class WordItem {
    }

    /**
     * WordbookManager.getExamples 的列表元素
     */
    public static class ExampleItem {
    }
}
