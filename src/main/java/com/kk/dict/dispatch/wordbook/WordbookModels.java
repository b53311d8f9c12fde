package com.kk.dict.dispatch.wordbook;

/**
 * 单词本的数据模型
 */
public class WordbookModels {

    /**
     * WordbookManager.getWordbookItem 的结果
     */
    public static class WordbookItem {
    }
}
