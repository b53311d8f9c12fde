/*
 * Defines a plain value type for one character with its reading, frequency and type code; the
 * constructor sets the public fields, and they stay open to later writes.
 */
package com.kk.dict.dictsw.provider;

/**
 * 详情页头部显示的字；由 MyNewWordProvider.add 加入生词本
 */
public class WordProvider {

    /**
     * 一个字及其拼音、字频；type 为 4 时是一个字
     */
    public static class WordInfo {
        public String zi;
        public String pinyin;
        public int zipin;
        public int type;

        public WordInfo(String zi, String pinyin, int zipin, int type) {
            this.zi = zi;
            this.pinyin = pinyin;
            this.zipin = zipin;
            this.type = type;
        }
    }
}
