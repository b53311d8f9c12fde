package com.kk.dict.service;

import android.content.Context;

/**
 * SplashActivity 在 API 14 以下的 onStop 里调用；本应用最低 API 21，无事可做
 */
public class ServiceController {

    /**
     * Empty on purpose, so callers can call it unconditionally.
     */
    public static void onStop(Context context) {
    }
}
