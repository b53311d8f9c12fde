/*
 * A plain mutable holder; its fields start as null and 0.
 */
package com.kk.dict.common.review;

import com.kk.dict.chardb.CharQuery;

/**
 * 按笔画数查出的一个字及其部首序号（ShuowenDatabase.getResults 按部首序号排序）
 */
public class ReviewItem {
    public CharQuery.CharRecord record;
    public int radicalIndex;
}
