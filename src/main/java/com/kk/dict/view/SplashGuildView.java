/*
 * Reuses SplashView unchanged through a single constructor and adds no behaviour of its own.
 */
package com.kk.dict.view;

import android.content.Context;

/**
 * 首次启动的引导页：与启动页相同，数据准备失败时显示失败提示和原因。
 */
public class SplashGuildView extends SplashView {

    public SplashGuildView(Context context) {
        super(context);
    }
}
