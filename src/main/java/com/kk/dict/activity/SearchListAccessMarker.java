package com.kk.dict.activity;

/**
 * Holds no fields or methods and carries no behaviour by itself.
 */
class SearchListAccessMarker {
}
