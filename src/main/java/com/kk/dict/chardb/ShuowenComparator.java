/*
 * Sorts ReviewItem objects by ascending radicalIndex, returning 1, 0 or -1;
 * ShuowenDatabase.getResults uses it to order stroke-count results, and non-ReviewItem arguments
 * fail the cast.
 */
package com.kk.dict.chardb;

import com.kk.dict.common.review.ReviewItem;

import java.util.Comparator;

class ShuowenComparator implements Comparator {

    final ShuowenDatabase owner;

    ShuowenComparator(ShuowenDatabase db) {
        owner = db;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareResults((ReviewItem) o1, (ReviewItem) o2);
    }

    public int compareResults(ReviewItem r1, ReviewItem r2) {
        int lhs = r1.radicalIndex;
        int rhs = r2.radicalIndex;
        return lhs > rhs ? 1 : lhs >= rhs ? 0 : -1;
    }
}
