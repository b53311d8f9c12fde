/*
 * A lazy, unsynchronized singleton with required version 1, so an installed file whose
 * user_version is 0, or that fails to open, needs upgrade.
 */
package com.kk.dict.db.extra;

import com.kk.dict.db.PackageDatabase;

/**
 * 字源字形包（下载类型 9）：数据根目录 dict/ 下的 ziyuanzixing.db。
 */
public class ExtraDictDatabase extends PackageDatabase {

    private static ExtraDictDatabase instance;

    private ExtraDictDatabase() {
        super("ziyuanzixing.db", 1);
    }

    public static ExtraDictDatabase getInstance() {
        if (instance == null) {
            instance = new ExtraDictDatabase();
        }
        return instance;
    }
}
