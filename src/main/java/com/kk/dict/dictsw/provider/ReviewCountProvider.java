/*
 * Delegates entirely to HistoryContract, so the count follows the history table and not the word
 * book; Record declares no fields.
 */
package com.kk.dict.dictsw.provider;

import android.content.Context;

/**
 * 生词本界面用到的计数：查询历史的条数
 */
public class ReviewCountProvider {

    /**
     * 查询历史的条数，同 HistoryContract.getCount
     */
    public static int getCount(Context context) {
        return HistoryContract.getCount(context);
    }

    /**
     * WordbookRequester.requestItemUpdate 的列表元素；其字段无人读取
     */
    public static class Record {
    }
}
