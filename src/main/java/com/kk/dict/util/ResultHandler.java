/*
 * Receives the settings page's activity results and does nothing with them; the constructor only
 * stores the activity it is given.
 */
package com.kk.dict.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 设置页的 onActivityResult 转交到这里。设置页打开的页面（功能包下载、关于、反馈、应用市场）都不回传结果，
 * 所以这里没有要处理的请求码，收到的结果直接忽略。
 */
public class ResultHandler {
    private Activity mActivity;

    public ResultHandler(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
