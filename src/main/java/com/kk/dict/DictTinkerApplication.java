/*
 * Hands Tinker the application class and loader class as plain strings, so renaming either class
 * means editing these strings; TINKER_ENABLE_ALL turns on every patch kind the loader supports.
 */
package com.kk.dict;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 清单里的 Application：Tinker 的外壳，把 com.kk.dict.DictApplication 交给 Tinker 创建并转发生命周期。
 */
public class DictTinkerApplication extends TinkerApplication {

    public DictTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.kk.dict.DictApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
