package com.kk.dict.dispatch;

import android.content.Context;

/**
 * 词典正文（zi.shuowen、kangxi/xiangjie/zi 的 zhujie 等 BLOB 列）是本应用自己藏起来的资源，
 * 按 16 字节一块存放。本项目不写它的解码器：init 什么也不保留，decode 一律返回 null，
 * 调用方把 null 当作没有正文显示。示例数据库里这些 BLOB 列都是 NULL。
 */
public class BlobDecoder {

    /**
     * Static methods only, so no instances are made.
     */
    private BlobDecoder() {
    }

    /**
     * Nothing to set up; no decoder is written.
     */
    public static void init(Context context) {
    }

    /**
     * Always null: the text stays undecoded (see the class comment).
     */
    public static String decode(byte[] data, int length) {
        // data and length are not read, so any input, including null, gives null.
        return null;
    }
}
